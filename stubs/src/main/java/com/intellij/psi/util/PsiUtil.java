// Stand-in for the host API (com.intellij.psi.util.PsiUtil): only what the plug-in uses.
package com.intellij.psi.util;

public class PsiUtil {
}
