// Stand-in for the host API (com.intellij.ui.components.panels.HorizontalLayout): only what the plug-in uses.
package com.intellij.ui.components.panels;

import javax.swing.SwingConstants;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/** Children left to right at their preferred sizes with the given gap, aligned vertically (CENTER, TOP or BOTTOM). */
public class HorizontalLayout implements LayoutManager {
    private final int gap;
    private final int alignment;

    public HorizontalLayout(int gap) {
        this(gap, SwingConstants.CENTER);
    }

    public HorizontalLayout(int gap, int alignment) {
        this.gap = gap;
        this.alignment = alignment;
    }

    /**
     * The constraint name is ignored, so all children sit in one left-to-right run, whereas the
     * host layout takes LEFT, CENTER and RIGHT names and places children in separate groups.
     */
    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    private Dimension size(Container parent, boolean minimum) {
        Insets in = parent.getInsets();
        int width = 0;
        int height = 0;
        int count = 0;
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
                width += d.width;
                height = Math.max(height, d.height);
                count++;
            }
        }
        return new Dimension(width + Math.max(0, count - 1) * gap + in.left + in.right, height + in.top + in.bottom);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, false);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, true);
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int x = in.left;
        int room = parent.getHeight() - in.top - in.bottom;
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) {
                continue;
            }
            Dimension d = c.getPreferredSize();
            int h = Math.min(d.height, room);
            int y = alignment == SwingConstants.TOP ? in.top
                    : alignment == SwingConstants.BOTTOM ? in.top + room - h : in.top + (room - h) / 2;
            c.setBounds(x, y, d.width, h);
            x += d.width + gap;
        }
    }
}
