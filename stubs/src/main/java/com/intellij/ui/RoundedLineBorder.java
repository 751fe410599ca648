// Stand-in for the host API (com.intellij.ui.RoundedLineBorder): only what the plug-in uses.
package com.intellij.ui;

import javax.swing.border.LineBorder;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class RoundedLineBorder extends LineBorder {
    private final int arcSize;

    public RoundedLineBorder(Color color, int arcSize, int thickness) {
        super(color, thickness, true);
        this.arcSize = arcSize;
    }

    public RoundedLineBorder(Color color, int arcSize) {
        this(color, arcSize, 1);
    }

    /** The plug-in's calls pass (color, thickness, rounded, arc). */
    public RoundedLineBorder(Color color, int thickness, boolean rounded, int arcSize) {
        super(color, thickness, rounded);
        this.arcSize = rounded ? arcSize : 0;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(getLineColor());
            g2.setStroke(new BasicStroke(getThickness()));
            int half = getThickness() / 2;
            g2.drawRoundRect(x + half, y + half, width - getThickness(), height - getThickness(), arcSize, arcSize);
        } finally {
            g2.dispose();
        }
    }
}
