// Stand-in for the host API (com.intellij.openapi.fileEditor.FileEditor): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import java.beans.PropertyChangeListener;

public interface FileEditor extends UserDataHolder, Disposable {
    JComponent getComponent();

    JComponent getPreferredFocusedComponent();

    String getName();

    /**
     * Abstract here, whereas the host gives a default read from user data.
     */
    VirtualFile getFile();

    void setState(FileEditorState state);

    boolean isModified();

    boolean isValid();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    FileEditorLocation getCurrentLocation();
}
