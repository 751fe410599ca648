// Stand-in for the host API (com.intellij.ui.TitledSeparator): only what the plug-in uses.
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/** A title followed by a horizontal line. */
public class TitledSeparator extends JPanel {
    public TitledSeparator(String text) {
        super(new BorderLayout(5, 0));
        add(new JLabel(text), BorderLayout.WEST);
        JPanel line = new JPanel(new GridBagLayout());
        line.setOpaque(false);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        line.add(new JSeparator(), c);
        add(line, BorderLayout.CENTER);
    }
}
