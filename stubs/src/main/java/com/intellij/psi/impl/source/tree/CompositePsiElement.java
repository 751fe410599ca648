// Stand-in for the host API (com.intellij.psi.impl.source.tree.CompositePsiElement): a part of a file's code model made of elements (a class, a function, a block, a reference).
package com.intellij.psi.impl.source.tree;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

import java.util.List;

public class CompositePsiElement extends TreeElement {
    private final List<PsiElement> children;
    private final PsiElement nameIdentifier;

    /** The children, at least one, become this element's; the name identifier is one of them, or null. */
    public CompositePsiElement(String type, List<PsiElement> children, PsiElement nameIdentifier) {
        super(new IElementType(type, children.get(0).getLanguage()));
        this.children = List.copyOf(children);
        this.nameIdentifier = nameIdentifier;
        for (int i = 0; i < children.size(); i++) {
            ((TreeElement) children.get(i)).adopt(this, this.children, i);
        }
    }

    @Override
    public PsiElement[] getChildren() {
        return children.toArray(PsiElement.EMPTY_ARRAY);
    }

    @Override
    public PsiFile getContainingFile() {
        return children.get(0).getContainingFile();
    }

    @Override
    public TextRange getTextRange() {
        return new TextRange(children.get(0).getTextRange().getStartOffset(), children.get(children.size() - 1).getTextRange().getEndOffset());
    }

    @Override
    public boolean isValid() {
        return children.get(0).isValid();
    }

    /** The name of a declaration: the text of its name identifier; null for an element without a name. */
    public String getName() {
        return nameIdentifier == null ? null : nameIdentifier.getText();
    }

    public PsiElement getNameIdentifier() {
        return nameIdentifier;
    }

    @Override
    public String toString() {
        return getElementType() + (nameIdentifier == null ? "" : ":" + getName());
    }
}
