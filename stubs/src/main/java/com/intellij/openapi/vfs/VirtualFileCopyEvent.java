// Stand-in for the host API (com.intellij.openapi.vfs.VirtualFileCopyEvent): only what the plug-in uses.
package com.intellij.openapi.vfs;

public class VirtualFileCopyEvent extends VirtualFileEvent {
    private final VirtualFile original;

    public VirtualFileCopyEvent(Object requestor, VirtualFile original, VirtualFile created) {
        super(requestor, created, created.getParent());
        this.original = original;
    }

    public VirtualFile getOriginalFile() {
        return original;
    }
}
