// Stand-in for the host API (com.intellij.psi.PsiReference): only what the plug-in uses.
package com.intellij.psi;

public interface PsiReference {
    PsiElement getElement();

    PsiElement resolve();
}
