// Stand-in for the host API (com.intellij.ui.components.JBPasswordField): only what the plug-in uses.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.JPasswordField;
import java.awt.Graphics;

public class JBPasswordField extends JPasswordField {
    private final StatusText emptyText = new StatusText(this);

    public StatusText getEmptyText() {
        return emptyText;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getPassword().length == 0) {
            emptyText.paint(g);
        }
    }
}
