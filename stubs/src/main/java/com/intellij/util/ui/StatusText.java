// Stand-in for the host API (com.intellij.util.ui.StatusText): only what the plug-in uses.
package com.intellij.util.ui;

import java.awt.Component;
import java.awt.Graphics;

public class StatusText {
    private final Component owner;
    private String text = "";

    public StatusText(Component owner) {
        this.owner = owner;
    }

    public StatusText setText(String text) {
        this.text = text == null ? "" : text;
        if (owner != null) {
            owner.repaint();
        }
        return this;
    }

    public String getText() {
        return text;
    }

    /** Draws the text grey at the top left of the owner, as the owner does while it is empty. */
    public void paint(Graphics g) {
        if (owner == null || text.isEmpty()) {
            return;
        }
        g.setColor(UIUtil.getInactiveTextColor());
        g.setFont(owner.getFont());
        java.awt.Insets in = owner instanceof java.awt.Container c ? c.getInsets() : new java.awt.Insets(0, 0, 0, 0);
        g.drawString(text, in.left + 2, in.top + g.getFontMetrics().getAscent() + 1);
    }
}
