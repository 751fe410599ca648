// Stand-in for the host API (com.intellij.ide.util.PsiElementListCellRenderer): only what the plug-in uses.
package com.intellij.ide.util;

public interface PsiElementListCellRenderer {
}
