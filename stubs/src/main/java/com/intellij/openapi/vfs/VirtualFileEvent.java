// Stand-in for the host API (com.intellij.openapi.vfs.VirtualFileEvent): only what the plug-in uses.
package com.intellij.openapi.vfs;

import java.util.EventObject;

public class VirtualFileEvent extends EventObject {
    private final VirtualFile file;
    private final VirtualFile parent;

    public VirtualFileEvent(Object requestor, VirtualFile file, VirtualFile parent) {
        super(requestor == null ? file : requestor);
        this.file = file;
        this.parent = parent;
    }

    public VirtualFile getFile() {
        return file;
    }

    public VirtualFile getParent() {
        return parent;
    }

    public String getFileName() {
        return file.getName();
    }
}
