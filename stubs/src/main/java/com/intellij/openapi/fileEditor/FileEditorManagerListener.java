// Stand-in for the host API (com.intellij.openapi.fileEditor.FileEditorManagerListener): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

import java.util.EventListener;

public interface FileEditorManagerListener extends EventListener {
    Topic<FileEditorManagerListener> FILE_EDITOR_MANAGER = new Topic<>("file editor events", FileEditorManagerListener.class);

    default void fileOpened(FileEditorManager source, VirtualFile file) {
    }

    default void fileClosed(FileEditorManager source, VirtualFile file) {
    }

    default void selectionChanged(FileEditorManagerEvent event) {
    }

    interface Before extends EventListener {
        Topic<Before> FILE_EDITOR_MANAGER = new Topic<>("file editor before events", Before.class);

        default void beforeFileClosed(FileEditorManager source, VirtualFile file) {
        }
    }
}
