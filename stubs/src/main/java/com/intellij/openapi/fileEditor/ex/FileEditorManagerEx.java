// Stand-in for the host API (com.intellij.openapi.fileEditor.ex.FileEditorManagerEx): only what the plug-in uses.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

public abstract class FileEditorManagerEx extends FileEditorManager {
    private static final Key<FileEditorManagerEx> INSTANCE = Key.create("FileEditorManager");

    public static FileEditorManagerEx getInstanceEx(Project project) {
        // One manager per project is created on first call and kept in the project's user data;
        // IntelliJ gets it as a project service instead.
        synchronized (project) {
            FileEditorManagerEx manager = project.getUserData(INSTANCE);
            if (manager == null) {
                manager = new FileEditorManagerImpl(project);
                project.putUserData(INSTANCE, manager);
            }
            return manager;
        }
    }

    public abstract EditorWindow getCurrentWindow();

    public abstract EditorWindow[] getWindows();
}
