// Stand-in for the host API (com.intellij.openapi.vfs.VfsUtil): only what the plug-in uses.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;

public class VfsUtil extends VfsUtilCore {
    /** Makes the directory and its missing parents on disk and returns it. */
    public static VirtualFile createDirectoryIfMissing(String path) throws IOException {
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create directory " + path);
        }
        return LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
    }

    /** Looks at the files for changes made on disk by others. */
    public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile... files) {
        for (VirtualFile file : files) {
            if (file != null) {
                file.refresh(async, recursive);
            }
        }
    }
}
