// Stand-in for the host API (com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent): only what the plug-in uses.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileCreateEvent extends VFileEvent {
    private final VirtualFile parent;
    private final String childName;

    public VFileCreateEvent(Object requestor, VirtualFile parent, String childName, boolean fromRefresh) {
        super(requestor, fromRefresh);
        this.parent = parent;
        this.childName = childName;
    }

    public VirtualFile getParent() {
        return parent;
    }

    public String getChildName() {
        return childName;
    }

    /** The created file; null before it exists. */
    @Override
    public VirtualFile getFile() {
        return parent.findChild(childName);
    }

    @Override
    public String getPath() {
        return parent.getPath() + "/" + childName;
    }
}
