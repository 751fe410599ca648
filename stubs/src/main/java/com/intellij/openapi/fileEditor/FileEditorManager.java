// Stand-in for the host API (com.intellij.openapi.fileEditor.FileEditorManager): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

public abstract class FileEditorManager {
    public static FileEditorManager getInstance(Project project) {
        return FileEditorManagerEx.getInstanceEx(project);
    }

    public abstract Project getProject();

    public abstract FileEditor[] openFile(VirtualFile file, boolean focusEditor);

    public abstract FileEditor[] openFile(VirtualFile file, boolean focusEditor, boolean searchForOpen);

    public abstract Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor);

    public abstract List<FileEditor> openEditor(OpenFileDescriptor descriptor, boolean focusEditor);

    public abstract void closeFile(VirtualFile file);

    public abstract VirtualFile[] getOpenFiles();

    public abstract VirtualFile[] getSelectedFiles();

    public abstract Editor getSelectedTextEditor();

    public abstract FileEditor getSelectedEditor();

    public abstract FileEditor getSelectedEditor(VirtualFile file);

    public abstract FileEditor[] getSelectedEditors();

    public abstract FileEditor[] getEditors(VirtualFile file);

    public abstract FileEditor[] getAllEditors();

    public abstract FileEditor[] getAllEditors(VirtualFile file);
}
