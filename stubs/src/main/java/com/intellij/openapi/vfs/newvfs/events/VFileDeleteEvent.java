// Stand-in for the host API (com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent): only what the plug-in uses.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileDeleteEvent extends VFileEvent {
    private final VirtualFile file;

    public VFileDeleteEvent(Object requestor, VirtualFile file, boolean fromRefresh) {
        super(requestor, fromRefresh);
        this.file = file;
    }

    @Override
    public VirtualFile getFile() {
        return file;
    }

    @Override
    public String getPath() {
        return file.getPath();
    }
}
