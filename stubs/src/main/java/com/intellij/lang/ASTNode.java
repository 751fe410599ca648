// Stand-in for the host API (com.intellij.lang.ASTNode): only what the plug-in uses.
package com.intellij.lang;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public interface ASTNode {
    IElementType getElementType();

    String getText();

    PsiElement getPsi();
}
