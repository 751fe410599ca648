// Stand-in for the host API (com.intellij.psi.PsiCodeBlock): only what the plug-in uses.
package com.intellij.psi;

/** The body of a Java method. */
public interface PsiCodeBlock extends PsiElement {
}
