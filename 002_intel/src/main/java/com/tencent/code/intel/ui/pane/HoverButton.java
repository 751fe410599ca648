/*
 * A flat button of text and icon, with gap pixels of space at its sides, that shows a rounded
 * background while the mouse is over it.
 */
package com.tencent.code.intel.ui.pane;

import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.util.ColorUtils;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;

public class HoverButton extends JButton {

    public HoverButton(String text, Icon icon, int gap, ActionListener actionListener) {
        super(text, icon);
        setBorder(JBUI.Borders.empty(2, gap));
        setContentAreaFilled(false);
        setFocusPainted(false);
        setRolloverEnabled(true);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        if (actionListener != null) {
            addActionListener(actionListener);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (isEnabled() && getModel().isRollover()) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(ColorUtils.getButtonHoverBackgroundColor());
            g2.fillRoundRect(0, 0, getWidth(), getHeight(), 6, 6);
            g2.dispose();
        }
        super.paintComponent(g);
    }
}
