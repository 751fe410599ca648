/*
 * Opens the user guide temp file in a custom editor instead of the IDE's normal text editor.
 * accept matches a file only when its path equals the guide's temp file path, then createEditor
 * builds a UserGuideFileEditor for it. The policy hides the default editor, and state handling
 * falls back to the interface defaults.
 */
package com.tencent.code.intel.providers;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.UserGuideManager;
import com.tencent.code.intel.ui.guide.UserGuideFileEditor;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class UserGuidFileEditorProvider implements FileEditorProvider, DumbAware {

    /**
     * It comes from the runtime class, so a subclass gets its own simple name as the type ID.
     */
    public final String EDITOR_TYPE_ID = getClass().getSimpleName();

    @Override
    public boolean accept(@NotNull Project project, @NotNull VirtualFile virtualFile) {
        try {
            // Both paths are put in the platform's separator form before the exact, case-sensitive
            // equals, so forward versus back slashes cannot break the match.
            String path = FileUtil.toSystemDependentName(virtualFile.getPath());
            String userGuidePath = FileUtil.toSystemDependentName(UserGuideManager.getUserGuideEditorTempFileName());
            return path.equals(userGuidePath);
        } catch (Exception e) {
            // Any failure is logged and ends in false, so an error never claims a file for this
            // editor.
            LogManager.warn(UserGuideFileEditor.class, "compare file path failed, virtual file: " + virtualFile.toString() + " e: " + e.getMessage());
        }
        return false;
    }

    @Override
    public @NotNull FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
        // Each call builds a new editor for the given project and file.
        return new UserGuideFileEditor(project, file);
    }

    @Override
    public @NonNls @NotNull String getEditorTypeId() {
        return EDITOR_TYPE_ID;
    }

    @Override
    public @NotNull FileEditorPolicy getPolicy() {
        // HIDE_DEFAULT_EDITOR leaves only this editor for the matched file, with no text editor
        // tab next to it.
        return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
    }

    @Override
    public void disposeEditor(@NotNull FileEditor editor) {
        // All three overrides only call the interface defaults, so this editor keeps no state of
        // its own.
        FileEditorProvider.super.disposeEditor(editor);
    }

    @Override
    public @NotNull FileEditorState readState(@NotNull Element sourceElement, @NotNull Project project, @NotNull VirtualFile file) {
        return FileEditorProvider.super.readState(sourceElement, project, file);
    }

    @Override
    public void writeState(@NotNull FileEditorState state, @NotNull Project project, @NotNull Element targetElement) {
        FileEditorProvider.super.writeState(state, project, targetElement);
    }
}
