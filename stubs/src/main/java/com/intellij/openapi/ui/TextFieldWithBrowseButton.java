// Stand-in for the host API (com.intellij.openapi.ui.TextFieldWithBrowseButton): only what the plug-in uses.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;

/** A text field for a path with a button that chooses it. */
public class TextFieldWithBrowseButton extends JPanel {
    private final JTextField field = new JTextField();
    private final JButton button = new JButton("...");

    public TextFieldWithBrowseButton() {
        super(new BorderLayout());
        add(field, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    public String getText() {
        return field.getText();
    }

    public void setEditable(boolean editable) {
        field.setEditable(editable);
    }

    /** The button opens a chooser of the descriptor; the path chosen goes into the field. */
    public void addBrowseFolderListener(String title, String description, Project project, FileChooserDescriptor descriptor) {
        button.addActionListener(e -> {
            if (title != null && !title.isEmpty()) {
                descriptor.setTitle(title);
            }
            VirtualFile[] chosen = FileChooser.chooseFiles(descriptor, project, null);
            if (chosen.length > 0) {
                field.setText(chosen[0].getPath());
            }
        });
    }
}
