// Stand-in for the host API (com.intellij.openapi.vcs.ui.CommitMessage): only what the plug-in uses.
package com.intellij.openapi.vcs.ui;

import com.intellij.ui.EditorTextField;

import javax.swing.JPanel;

/** The commit message field of the commit UI. */
public class CommitMessage extends JPanel {
    private final EditorTextField editorField;

    public CommitMessage(EditorTextField editorField) {
        this.editorField = editorField;
    }

    public EditorTextField getEditorField() {
        return editorField;
    }
}
