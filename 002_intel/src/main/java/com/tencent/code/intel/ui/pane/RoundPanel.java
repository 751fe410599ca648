/*
 * A panel whose background is a rounded rectangle in its background colour. A header panel is
 * rounded at the top only, so that it joins the panel below it.
 */
package com.tencent.code.intel.ui.pane;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;

import javax.swing.JPanel;

public class RoundPanel extends JPanel {

    private static final int ARC = 10;

    private final boolean topOnly;

    public RoundPanel(LayoutManager layout) {
        this(layout, false);
    }

    public RoundPanel(LayoutManager layout, boolean topOnly) {
        super(layout);
        this.topOnly = topOnly;
        setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(getBackground());
        g2.fillRoundRect(0, 0, getWidth(), getHeight(), ARC, ARC);
        if (topOnly) {
            // square off the bottom corners
            g2.fillRect(0, getHeight() - ARC, getWidth(), ARC);
        }
        g2.dispose();
        super.paintComponent(g);
    }
}
