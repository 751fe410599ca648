// Stand-in for the host API (com.intellij.util.ui.components.BorderLayoutPanel): only what the plug-in uses.
package com.intellij.util.ui.components;

import com.intellij.ui.components.JBPanel;

import javax.swing.border.Border;
import java.awt.BorderLayout;
import java.awt.Component;

public class BorderLayoutPanel extends JBPanel<BorderLayoutPanel> {
    /**
     * Only the constructor without gaps exists here. The host class also offers a constructor that
     * takes horizontal and vertical gaps between the regions.
     */
    public BorderLayoutPanel() {
        super(new BorderLayout());
    }

    public BorderLayoutPanel addToTop(Component component) {
        add(component, BorderLayout.NORTH);
        return this;
    }

    public BorderLayoutPanel addToCenter(Component component) {
        add(component, BorderLayout.CENTER);
        return this;
    }

    public BorderLayoutPanel addToBottom(Component component) {
        add(component, BorderLayout.SOUTH);
        return this;
    }

    public BorderLayoutPanel addToLeft(Component component) {
        add(component, BorderLayout.WEST);
        return this;
    }

    public BorderLayoutPanel addToRight(Component component) {
        add(component, BorderLayout.EAST);
        return this;
    }

    public BorderLayoutPanel withBorder(Border border) {
        setBorder(border);
        return this;
    }
}
