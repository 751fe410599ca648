// Stand-in for the host API (com.intellij.psi.PsiMethod): only what the plug-in uses.
package com.intellij.psi;

/** A Java method. */
public interface PsiMethod extends PsiNamedElement, PsiModifierListOwner {
    PsiType getReturnType();

    PsiCodeBlock getBody();
}
