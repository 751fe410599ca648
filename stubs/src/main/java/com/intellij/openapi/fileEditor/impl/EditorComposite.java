// Stand-in for the host API (com.intellij.openapi.fileEditor.impl.EditorComposite): only what the plug-in uses.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

/** The editors open for one file in a window. */
public class EditorComposite {
    private final VirtualFile file;
    private final List<FileEditor> editors;
    private boolean pinned;
    private final boolean preview;

    public EditorComposite(VirtualFile file, List<FileEditor> editors, boolean preview) {
        this.file = file;
        this.editors = editors;
        this.preview = preview;
    }

    public VirtualFile getFile() {
        return file;
    }

    public List<FileEditor> getAllEditors() {
        return editors;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isPreview() {
        return preview;
    }
}
