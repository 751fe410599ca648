// Stand-in for the host API (com.intellij.psi.PsiFile): only what the plug-in uses.
package com.intellij.psi;

import javax.swing.Icon;

public interface PsiFile extends PsiFileSystemItem {
    FileViewProvider getViewProvider();

    /** The innermost element at the offset, or null outside the text. */
    PsiElement findElementAt(int offset);

    /** The icon of the file; the flags are the Iconable ones. */
    Icon getIcon(int flags);
}
