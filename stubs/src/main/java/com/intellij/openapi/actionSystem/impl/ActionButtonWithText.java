// Stand-in for the host API (com.intellij.openapi.actionSystem.impl.ActionButtonWithText): only what the plug-in uses.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.Icon;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/** An action button that paints its text after the icon. */
public class ActionButtonWithText extends ActionButton {
    /**
     * Only the icon and the text are painted, with fixed two-pixel gaps; no rollover or pressed
     * background is drawn, as the host's button does.
     */
    public ActionButtonWithText(AnAction action, Presentation presentation, String place, Dimension minimumSize) {
        super(action, presentation, place, minimumSize);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        String text = myPresentation.getText();
        if (text != null && getFont() != null) {
            size = new Dimension(size.width + getFontMetrics(getFont()).stringWidth(text) + 4, size.height);
        }
        return size;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Icon icon = getIcon();
        int x = 2;
        if (icon != null) {
            icon.paintIcon(this, g, x, (getHeight() - icon.getIconHeight()) / 2);
            x += icon.getIconWidth() + 2;
        }
        if (myPresentation.getText() != null) {
            FontMetrics metrics = g.getFontMetrics();
            g.setColor(getForeground());
            g.drawString(myPresentation.getText(), x, (getHeight() + metrics.getAscent() - metrics.getDescent()) / 2);
        }
    }
}
