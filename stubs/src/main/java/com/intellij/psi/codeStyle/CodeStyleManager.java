// Stand-in for the host API (com.intellij.psi.codeStyle.CodeStyleManager): only what the plug-in uses.
package com.intellij.psi.codeStyle;

public class CodeStyleManager {
}
