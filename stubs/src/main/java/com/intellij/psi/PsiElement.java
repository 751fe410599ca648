// Stand-in for the host API (com.intellij.psi.PsiElement): only what the plug-in uses.
package com.intellij.psi;

public interface PsiElement {
}
