// Stand-in for the host API (com.intellij.openapi.vcs.FilePath): only what the plug-in uses.
package com.intellij.openapi.vcs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

/** A path under version control, which may exist or not. */
public interface FilePath {
    String getName();

    String getPath();

    VirtualFile getVirtualFile();

    FileType getFileType();
}
