// Stand-in for the host API (com.intellij.openapi.fileEditor.impl.EditorWindow): only what the plug-in uses.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One group of editor tabs: the files open in it, in tab order. */
public class EditorWindow {
    private final FileEditorManager manager;
    final Map<VirtualFile, EditorComposite> composites = new LinkedHashMap<>();
    VirtualFile selected;

    public EditorWindow(FileEditorManager manager) {
        this.manager = manager;
    }

    public synchronized VirtualFile[] getFiles() {
        return composites.keySet().toArray(new VirtualFile[0]);
    }

    public synchronized EditorComposite getComposite(VirtualFile file) {
        return composites.get(file);
    }

    public synchronized List<EditorComposite> getAllComposites() {
        return new ArrayList<>(composites.values());
    }

    public VirtualFile getSelectedFile() {
        return selected;
    }

    public void closeFile(VirtualFile file) {
        manager.closeFile(file);
    }
}
