// Stand-in for the host API (com.intellij.openapi.vfs.VfsUtil): only what the plug-in uses.
package com.intellij.openapi.vfs;

public class VfsUtil extends VfsUtilCore {
    /** Files are read from disk on every access here, so a refresh has nothing to reload. */
    public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile... files) {
        for (VirtualFile file : files) {
            if (file != null) {
                file.refresh(async, recursive);
            }
        }
    }
}
