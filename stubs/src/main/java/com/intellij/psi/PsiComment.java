// Stand-in for the host API (com.intellij.psi.PsiComment): only what the plug-in uses.
package com.intellij.psi;

public interface PsiComment extends PsiElement {
}
