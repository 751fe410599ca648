// Stand-in for the host API (com.intellij.psi.PsiNamedElement): only what the plug-in uses.
package com.intellij.psi;

public interface PsiNamedElement extends PsiElement {
    String getName();
}
