// Stand-in for the host API (com.intellij.openapi.vfs.VirtualFileWrapper): only what the plug-in uses.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;

public class VirtualFileWrapper {
    private final File file;

    public VirtualFileWrapper(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public boolean exists() {
        return file.exists();
    }

    /** The file, created empty first when asked and missing. */
    public VirtualFile getVirtualFile(boolean createIfNotExist) {
        if (createIfNotExist && !file.exists()) {
            try {
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
    }
}
