// Stand-in for the host API (com.intellij.psi.PsiType): only what the plug-in uses.
package com.intellij.psi;

public class PsiType {
}
