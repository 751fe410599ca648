// Stand-in for the host API (com.intellij.psi.PsiMethodCallExpression): only what the plug-in uses.
package com.intellij.psi;

/** A Java method call; the plain text PSI of this stand-in has none. */
public interface PsiMethodCallExpression extends PsiElement {
    PsiMethod resolveMethod();
}
