/*
 * A line border whose corners are rounded with the given arc.
 */
package com.tencent.code.intel.ui.pane;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.border.LineBorder;

public class RoundedLineBorder extends LineBorder {

    private final int arc;

    /**
     * Turns rounded corners on. In this form arc comes before thickness, while the four-argument
     * form takes thickness first.
     */
    public RoundedLineBorder(Color color, int arc, int thickness) {
        this(color, thickness, true, arc);
    }

    public RoundedLineBorder(Color color, int thickness, boolean rounded, int arc) {
        super(color, thickness, rounded);
        this.arc = arc;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(getLineColor());
        g2.setStroke(new BasicStroke(thickness));
        // A stroke is centred on its path, so the outline is moved in by half the thickness and
        // narrowed by a whole thickness to stay inside the bounds. For thickness 2, x 0 and width
        // 100, it starts at x 1 with width 98.
        float half = thickness / 2f;
        int left = Math.round(x + half);
        int top = Math.round(y + half);
        int w = width - thickness;
        int h = height - thickness;
        // This is the rounded flag from the constructor. When it is false, arc is ignored and
        // square corners are drawn.
        if (getRoundedCorners()) {
            g2.drawRoundRect(left, top, w, h, arc, arc);
        } else {
            g2.drawRect(left, top, w, h);
        }
        g2.dispose();
    }
}
