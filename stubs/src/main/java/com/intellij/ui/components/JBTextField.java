// Stand-in for the host API (com.intellij.ui.components.JBTextField): only what the plug-in uses.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.JTextField;
import java.awt.Graphics;

public class JBTextField extends JTextField {
    private final StatusText emptyText = new StatusText(this);

    public JBTextField() {
        super();
    }

    public JBTextField(String text) {
        super(text);
    }

    public JBTextField(int columns) {
        super(columns);
    }

    public StatusText getEmptyText() {
        return emptyText;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getText().isEmpty()) {
            emptyText.paint(g);
        }
    }
}
