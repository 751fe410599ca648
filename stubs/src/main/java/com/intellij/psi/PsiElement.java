// Stand-in for the host API (com.intellij.psi.PsiElement): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;

public interface PsiElement extends UserDataHolder {
    PsiElement[] EMPTY_ARRAY = new PsiElement[0];

    Project getProject();

    Language getLanguage();

    PsiElement getParent();

    PsiElement[] getChildren();

    PsiElement getPrevSibling();

    PsiElement getNextSibling();

    PsiFile getContainingFile();

    TextRange getTextRange();

    String getText();

    /**
     * Uses the start of the whole range, while the platform lets elements put it elsewhere, such
     * as at a name.
     */
    default int getTextOffset() {
        return getTextRange().getStartOffset();
    }

    default int getTextLength() {
        return getTextRange().getLength();
    }

    default boolean textContains(char c) {
        return getText().indexOf(c) >= 0;
    }

    /** The reference this element makes to another; plain text makes none. */
    default PsiReference getReference() {
        return null;
    }

    default PsiReference[] getReferences() {
        PsiReference reference = getReference();
        return reference == null ? new PsiReference[0] : new PsiReference[]{reference};
    }

    ASTNode getNode();

    boolean isValid();
}
