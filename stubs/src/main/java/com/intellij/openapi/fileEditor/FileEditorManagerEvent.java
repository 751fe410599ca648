// Stand-in for the host API (com.intellij.openapi.fileEditor.FileEditorManagerEvent): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.EventObject;

/**
 * Files only; the host's event also carries the old and new editors.
 */
public class FileEditorManagerEvent extends EventObject {
    private final VirtualFile oldFile;
    private final VirtualFile newFile;

    public FileEditorManagerEvent(FileEditorManager manager, VirtualFile oldFile, VirtualFile newFile) {
        super(manager);
        this.oldFile = oldFile;
        this.newFile = newFile;
    }

    public FileEditorManager getManager() {
        return (FileEditorManager) getSource();
    }

    public VirtualFile getOldFile() {
        return oldFile;
    }

    public VirtualFile getNewFile() {
        return newFile;
    }
}
