// Stand-in for the host API (com.intellij.psi.PsiModifierListOwner): only what the plug-in uses.
package com.intellij.psi;

public interface PsiModifierListOwner extends PsiElement {
    PsiModifierList getModifierList();
}
