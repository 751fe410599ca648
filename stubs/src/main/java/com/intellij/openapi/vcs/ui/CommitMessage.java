// Stand-in for the host API (com.intellij.openapi.vcs.ui.CommitMessage): only what the plug-in uses.
package com.intellij.openapi.vcs.ui;

import com.intellij.openapi.project.Project;
import com.intellij.ui.EditorTextField;

import javax.swing.JPanel;
import java.awt.BorderLayout;

/** The commit message field of the commit UI. */
public class CommitMessage extends JPanel {
    private final EditorTextField editorField;

    public CommitMessage(Project project) {
        super(new BorderLayout());
        editorField = new EditorTextField("", project, null);
        editorField.setOneLineMode(false);
        add(editorField, BorderLayout.CENTER);
    }

    public EditorTextField getEditorField() {
        return editorField;
    }

    public String getComment() {
        return editorField.getText();
    }
}
