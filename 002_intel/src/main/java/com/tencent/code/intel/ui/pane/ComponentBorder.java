/*
 * A border that holds a component, such as a button, along the bottom edge of another component,
 * such as a text area. alignment places it along that edge (0 left, 0.5 centre, 1 right);
 * adjustInsets reserves its height, so the text never runs under it.
 */
package com.tencent.code.intel.ui.pane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class ComponentBorder implements Border {

    private final JComponent component;

    private float alignment = 0.5f;

    private boolean adjustInsets = true;

    public ComponentBorder(JComponent component) {
        this.component = component;
    }

    public void setAlignment(float alignment) {
        this.alignment = Math.max(0f, Math.min(1f, alignment));
    }

    public void setAdjustInsets(boolean adjustInsets) {
        this.adjustInsets = adjustInsets;
    }

    /**
     * Adds the component to the parent and this border inside the parent's own border.
     */
    public void install(JComponent parent) {
        Border current = parent.getBorder();
        parent.setBorder(current == null ? this : new CompoundBorder(current, this));
        parent.add(component);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(0, 0, adjustInsets ? component.getPreferredSize().height : 0, 0);
    }

    @Override
    public boolean isBorderOpaque() {
        return false;
    }

    /**
     * Paints nothing itself: it moves the component to its place, and the parent paints it as a
     * child.
     */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Dimension size = component.getPreferredSize();
        int left = x + Math.round((width - size.width) * alignment);
        component.setBounds(left, y + height - size.height, size.width, size.height);
    }
}
