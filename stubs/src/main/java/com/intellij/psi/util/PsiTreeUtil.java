// Stand-in for the host API (com.intellij.psi.util.PsiTreeUtil): only what the plug-in uses.
package com.intellij.psi.util;

public class PsiTreeUtil {
}
