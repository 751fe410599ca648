// Stand-in for the host API (com.intellij.psi.FileViewProvider): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileViewProvider {
    Document getDocument();

    VirtualFile getVirtualFile();
}
