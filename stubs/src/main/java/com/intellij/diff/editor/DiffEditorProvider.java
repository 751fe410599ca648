// Stand-in for the host API (com.intellij.diff.editor.DiffEditorProvider): only what the plug-in uses.
package com.intellij.diff.editor;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** Opens diff tabs (ChainDiffVirtualFile) in a DiffRequestProcessorEditor. */
public class DiffEditorProvider implements FileEditorProvider {
    @Override
    public boolean accept(Project project, VirtualFile file) {
        return file instanceof ChainDiffVirtualFile;
    }

    @Override
    public FileEditor createEditor(Project project, VirtualFile file) {
        return new DiffRequestProcessorEditor(project, (ChainDiffVirtualFile) file);
    }

    @Override
    public String getEditorTypeId() {
        return "DiffEditor";
    }

    @Override
    public FileEditorPolicy getPolicy() {
        return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
    }
}
