// Stand-in for the host API (com.intellij.ui.components.JBPanel): only what the plug-in uses.
package com.intellij.ui.components;

import javax.swing.JPanel;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

public class JBPanel<T extends JBPanel> extends JPanel {
    public JBPanel() {
        this(new FlowLayout());
    }

    public JBPanel(LayoutManager layout) {
        super(layout);
    }

    public JBPanel(boolean isDoubleBuffered) {
        super(new FlowLayout(), isDoubleBuffered);
    }

    @SuppressWarnings("unchecked")
    public T withBackground(Color background) {
        setBackground(background);
        return (T) this;
    }
}
