// Stand-in for the host API (com.intellij.psi.PsiFileSystemItem): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFileSystemItem extends PsiElement {
    String getName();

    VirtualFile getVirtualFile();
}
