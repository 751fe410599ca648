// Stand-in for the host API (com.intellij.psi.PsiWhiteSpace): only what the plug-in uses.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
