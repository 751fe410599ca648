/*
 * A label on a rounded background in its background colour, such as an avatar letter or a tag.
 */
package com.tencent.code.intel.ui.pane;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

public class RoundLabel extends JLabel {

    private final int arc;

    public RoundLabel(int arc) {
        this.arc = arc;
        setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(getBackground());
        g2.fillRoundRect(0, 0, getWidth(), getHeight(), arc * 2, arc * 2);
        g2.dispose();
        super.paintComponent(g);
    }
}
