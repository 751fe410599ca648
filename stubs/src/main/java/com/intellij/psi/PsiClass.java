// Stand-in for the host API (com.intellij.psi.PsiClass): only what the plug-in uses.
package com.intellij.psi;

/** A Java class. */
public interface PsiClass extends PsiNamedElement, PsiModifierListOwner {
}
