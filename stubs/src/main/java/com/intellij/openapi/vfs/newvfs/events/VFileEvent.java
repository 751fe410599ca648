// Stand-in for the host API (com.intellij.openapi.vfs.newvfs.events.VFileEvent): only what the plug-in uses.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class VFileEvent {
    private final Object requestor;
    private final boolean fromRefresh;

    protected VFileEvent(Object requestor, boolean fromRefresh) {
        this.requestor = requestor;
        this.fromRefresh = fromRefresh;
    }

    public abstract VirtualFile getFile();

    public abstract String getPath();

    public Object getRequestor() {
        return requestor;
    }

    public boolean isFromRefresh() {
        return fromRefresh;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getPath() + "]";
    }
}
