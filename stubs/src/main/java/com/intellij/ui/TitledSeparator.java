// Stand-in for the host API (com.intellij.ui.TitledSeparator): only what the plug-in uses.
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import java.awt.BorderLayout;

/** A title followed by a horizontal line. */
public class TitledSeparator extends JPanel {
    private final JLabel label = new JLabel();

    public TitledSeparator(String text) {
        super(new BorderLayout(5, 0));
        label.setText(text);
        add(label, BorderLayout.WEST);
        JPanel line = new JPanel(new java.awt.GridBagLayout());
        line.setOpaque(false);
        JSeparator separator = new JSeparator();
        java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        line.add(separator, c);
        add(line, BorderLayout.CENTER);
    }

    public String getText() {
        return label.getText();
    }
}
