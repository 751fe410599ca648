// Stand-in for the host API (com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent): only what the plug-in uses.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFilePropertyChangeEvent extends VFileEvent {
    private final VirtualFile file;
    private final String propertyName;
    private final Object oldValue;
    private final Object newValue;

    public VFilePropertyChangeEvent(Object requestor, VirtualFile file, String propertyName, Object oldValue, Object newValue) {
        super(requestor, false);
        this.file = file;
        this.propertyName = propertyName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public VirtualFile getFile() {
        return file;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    @Override
    public String getPath() {
        return file.getPath();
    }
}
