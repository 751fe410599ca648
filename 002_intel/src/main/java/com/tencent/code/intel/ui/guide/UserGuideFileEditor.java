/*
 * File editor that shows a UserGuidePagePanel for a given file instead of text. The panel is
 * created once in the constructor and returned as the component. The editor keeps no state of its
 * own, reports itself never modified and always valid, and ignores saved state and property
 * listeners. Disposing the editor also disposes the panel.
 */
package com.tencent.code.intel.ui.guide;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorLocation;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 打开引导面板编辑器
 */
public class UserGuideFileEditor extends UserDataHolderBase implements FileEditor {

    private final Project project;
    private final VirtualFile file;

    private final UserGuidePagePanel userGuidePagePanel;

    /**
     * Both the project and the file are handed to the panel, which is built eagerly here rather
     * than on first display.
     */
    public UserGuideFileEditor(Project project, VirtualFile file) {
        this.project = project;
        this.file = file;
        this.userGuidePagePanel = new UserGuidePagePanel(project, file);
    }

    @Override
    public @NotNull JComponent getComponent() {
        return userGuidePagePanel;
    }

    @Override
    public VirtualFile getFile() {
        return file;
    }

    @Override
    public @Nullable JComponent getPreferredFocusedComponent() {
        return null;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Title) @NotNull String getName() {
        // The name is the class's simple name, so it is the same for every file.
        return getClass().getSimpleName();
    }

    /**
     * Saved editor state is ignored.
     */
    @Override
    public void setState(@NotNull FileEditorState state) {
    }

    @Override
    public boolean isModified() {
        // Always false, so this editor never reports unsaved changes.
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {
    }

    @Override
    public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) {
    }

    @Override
    public void dispose() {
        Disposer.dispose(this);
        // The panel is disposed right after the editor itself.
        Disposer.dispose(userGuidePagePanel);
    }

    @Override
    public @Nullable FileEditorLocation getCurrentLocation() {
        // No location within the page is reported.
        return null;
    }

}
