// Stand-in for the host API (com.intellij.psi.PsiModifierList): only what the plug-in uses.
package com.intellij.psi;

public interface PsiModifierList extends PsiElement {
    boolean hasModifierProperty(String name);
}
