// Stand-in for the host API (com.intellij.ui.EditorTextField): only what the plug-in uses.
package com.intellij.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * A component showing an editor over its own document. The editor is made after construction (on the Swing
 * thread, or when the component is first added or measured) by {@link #createEditor()}, which subclasses restyle.
 */
public class EditorTextField extends JPanel {
    private final Document document;
    private final Project project;
    private final FileType fileType;
    private boolean oneLineMode = true;
    private boolean viewer;
    private EditorEx editor;

    public EditorTextField(String text, Project project, FileType fileType) {
        super(new BorderLayout());
        this.document = EditorFactory.getInstance().createDocument(text == null ? "" : text);
        this.project = project;
        this.fileType = fileType;
        SwingUtilities.invokeLater(this::ensureEditor);
    }

    private void ensureEditor() {
        if (editor == null) {
            editor = createEditor();
            add(editor.getComponent(), BorderLayout.CENTER);
            revalidate();
            repaint();
        }
    }

    protected EditorEx createEditor() {
        EditorEx created = (EditorEx) EditorFactory.getInstance().createEditor(document, project);
        created.setViewer(viewer);
        return created;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        ensureEditor();
    }

    @Override
    public Dimension getPreferredSize() {
        ensureEditor();
        return super.getPreferredSize();
    }

    public Editor getEditor() {
        return editor;
    }

    public Document getDocument() {
        return document;
    }

    public Project getProject() {
        return project;
    }

    public FileType getFileType() {
        return fileType;
    }

    public JPanel getComponent() {
        return this;
    }

    public String getText() {
        return document.getText();
    }

    public void setText(String text) {
        document.setText(text == null ? "" : text);
    }

    /**
     * This stub only stores the flag and never applies it to the editor; in one-line mode, the
     * host's field shows a single-line editor.
     */
    public void setOneLineMode(boolean oneLineMode) {
        this.oneLineMode = oneLineMode;
    }

    public void setViewer(boolean viewer) {
        this.viewer = viewer;
        if (editor != null) {
            editor.setViewer(viewer);
        }
    }
}
