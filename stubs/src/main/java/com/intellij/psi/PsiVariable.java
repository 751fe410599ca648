// Stand-in for the host API (com.intellij.psi.PsiVariable): only what the plug-in uses.
package com.intellij.psi;

/** A Java variable; the plain text PSI of this stand-in has none. */
public interface PsiVariable extends PsiNamedElement, PsiModifierListOwner {
    PsiType getType();
}
