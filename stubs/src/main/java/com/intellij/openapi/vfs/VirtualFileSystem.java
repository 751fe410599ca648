// Stand-in for the host API (com.intellij.openapi.vfs.VirtualFileSystem): only what the plug-in uses.
package com.intellij.openapi.vfs;

public abstract class VirtualFileSystem {
    public abstract String getProtocol();

    public abstract VirtualFile findFileByPath(String path);

    public VirtualFile refreshAndFindFileByPath(String path) {
        return findFileByPath(path);
    }
}
