// Stand-in for the host API (com.intellij.psi.impl.source.tree.LeafPsiElement): a token of a file's code model.
package com.intellij.psi.impl.source.tree;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

/**
 * Here the token's offsets stay fixed and any change of the document's stamp invalidates it, while
 * the platform can keep tokens valid across edits that reparsing leaves untouched.
 */
public class LeafPsiElement extends TreeElement {
    private final PsiFile file;
    private final int start;
    private final int end;
    private final long stamp;

    public LeafPsiElement(PsiFile file, int start, int end, IElementType type) {
        super(type);
        this.file = file;
        this.start = start;
        this.end = end;
        this.stamp = file.getViewProvider().getDocument().getModificationStamp();
    }

    @Override
    public PsiElement[] getChildren() {
        return PsiElement.EMPTY_ARRAY;
    }

    @Override
    public PsiFile getContainingFile() {
        return file;
    }

    @Override
    public TextRange getTextRange() {
        return new TextRange(start, end);
    }

    /** A token stays valid until the document changes. */
    @Override
    public boolean isValid() {
        return stamp == file.getViewProvider().getDocument().getModificationStamp() && file.isValid();
    }
}
