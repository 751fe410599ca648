// Stand-in for the host API (com.intellij.openapi.vfs.VirtualFileMoveEvent): only what the plug-in uses.
package com.intellij.openapi.vfs;

public class VirtualFileMoveEvent extends VirtualFileEvent {
    private final VirtualFile oldParent;

    public VirtualFileMoveEvent(Object requestor, VirtualFile file, VirtualFile oldParent, VirtualFile newParent) {
        super(requestor, file, newParent);
        this.oldParent = oldParent;
    }

    public VirtualFile getOldParent() {
        return oldParent;
    }

    public VirtualFile getNewParent() {
        return getParent();
    }
}
