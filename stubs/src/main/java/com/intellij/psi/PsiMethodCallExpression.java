// Stand-in for the host API (com.intellij.psi.PsiMethodCallExpression): only what the plug-in uses.
package com.intellij.psi;

public interface PsiMethodCallExpression {
}
