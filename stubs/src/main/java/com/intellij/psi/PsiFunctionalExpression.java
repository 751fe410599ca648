// Stand-in for the host API (com.intellij.psi.PsiFunctionalExpression): only what the plug-in uses.
package com.intellij.psi;

/** A Java lambda or method reference; the plain text PSI of this stand-in has none. */
public interface PsiFunctionalExpression extends PsiElement {
}
