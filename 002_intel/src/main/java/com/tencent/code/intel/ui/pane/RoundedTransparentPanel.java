/*
 * Draws a panel whose background is a filled rounded rectangle, optionally translucent. Every
 * constructor ends in the (radius, opacity) one, which checks the opacity range and makes the
 * panel non-opaque so the parent shows through the corners. paintComponent then fills the whole
 * bounds with the stored colour, or the component background when none was given.
 */
package com.tencent.code.intel.ui.pane;

import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBPanel;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class RoundedTransparentPanel extends JBPanel {

    private float opacity;
    private int radius;
    private JBColor bgColor;

    public RoundedTransparentPanel() {
        this(4, 1f);
    }

    public RoundedTransparentPanel(float opacity) {
        this(4, opacity);
    }

    public RoundedTransparentPanel(int radius) {
        this(radius, 1f);
    }

    public RoundedTransparentPanel(int radius, float opacity, JBColor jbColor) {
        this(radius, opacity);
        // bgColor is set only here, so for the other constructors painting falls back to
        // getBackground().
        bgColor = jbColor;
        setBackground(jbColor);
    }

    public RoundedTransparentPanel(int radius, float opacity) {

        // Set JPanel non opaque
        setOpaque(false);

        if (opacity > 1.0 || opacity < 0) {
            throw new IllegalArgumentException("Opacity should be in range [0.0 .. 1.0]");
        }

        this.radius = radius;
        this.opacity = opacity;
    }

    @Override
    protected void paintComponent(Graphics g) {

        super.paintComponent(g);
        // The same value is used for arc width and arc height, and fillRoundRect treats these as
        // the full size of each corner arc.
        Dimension arcs = new Dimension(radius, radius); // Border corners arcs {width,height}

        int width = getWidth();
        int height = getHeight();
        // Drawing goes to a copy of the Graphics, so the antialiasing hint and alpha composite do
        // not carry over to the caller's context; the copy is released at the end.
        Graphics2D g2d = (Graphics2D) g.create();

        // Sets antialiasing.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Fills the rounded panel background.
        if (opacity != 1.0f) {
            // At 1.0 no composite is set and the fill is fully opaque; for example, 0.5 blends the
            // fill half over what lies beneath.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
        }
        g2d.setColor(bgColor == null ? getBackground() : bgColor);

        g2d.fillRoundRect(0, 0, width, height, arcs.width, arcs.height);

        g2d.dispose();


    }
}
