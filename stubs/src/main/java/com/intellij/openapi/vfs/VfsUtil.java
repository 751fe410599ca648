// Stand-in for the host API (com.intellij.openapi.vfs.VfsUtil): only what the plug-in uses.
package com.intellij.openapi.vfs;

public class VfsUtil extends VfsUtilCore {
    /** Looks at the files for changes made on disk by others. */
    public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile... files) {
        for (VirtualFile file : files) {
            if (file != null) {
                file.refresh(async, recursive);
            }
        }
    }
}
