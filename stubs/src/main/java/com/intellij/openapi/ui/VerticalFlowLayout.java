// Stand-in for the host API (com.intellij.openapi.ui.VerticalFlowLayout): only what the plug-in uses.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/** Stacks the visible children top to bottom, each at its preferred height and the full width of the parent. */
public class VerticalFlowLayout implements LayoutManager {
    /**
     * Only top alignment exists here and children always fill the width, which the platform's
     * layout makes optional.
     */
    public static final int TOP = 0;

    private final int hGap;
    private final int vGap;

    public VerticalFlowLayout() {
        this(5, 5);
    }

    public VerticalFlowLayout(int hGap, int vGap) {
        this.hGap = hGap;
        this.vGap = vGap;
    }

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
            if (!c.isVisible()) {
                continue;
            }
            Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
            width = Math.max(width, d.width);
            height += d.height;
            count++;
        }
        height += Math.max(0, count - 1) * vGap;
        return new Dimension(width + in.left + in.right + 2 * hGap, height + in.top + in.bottom + 2 * vGap);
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
        int x = in.left + hGap;
        int width = parent.getWidth() - in.left - in.right - 2 * hGap;
        int y = in.top + vGap;
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) {
                continue;
            }
            int height = c.getPreferredSize().height;
            c.setBounds(x, y, Math.max(0, width), height);
            y += height + vGap;
        }
    }
}
