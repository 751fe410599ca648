// Stand-in for the host API (com.intellij.openapi.fileEditor.FileEditorProvider): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import org.jdom.Element;

public interface FileEditorProvider {
    boolean accept(Project project, VirtualFile file);

    FileEditor createEditor(Project project, VirtualFile file);

    String getEditorTypeId();

    FileEditorPolicy getPolicy();

    default void disposeEditor(FileEditor editor) {
        Disposer.dispose(editor);
    }

    default FileEditorState readState(Element sourceElement, Project project, VirtualFile file) {
        return FileEditorState.INSTANCE;
    }

    default void writeState(FileEditorState state, Project project, Element targetElement) {
    }
}
