// Stand-in for the host API (com.intellij.psi.PsiElementVisitor): only what the plug-in uses.
package com.intellij.psi;

public abstract class PsiElementVisitor {
    public void visitElement(PsiElement element) {
    }

    public void visitFile(PsiFile file) {
        visitElement(file);
    }
}
