/*
 * Builds an icon from encoded image bytes, scales it once to a fixed size, and paints it clipped
 * to a rounded rectangle. The constructor does the decoding and scaling. paintIcon sets the clip
 * on a copy of the graphics, so the caller's clip and hints stay untouched.
 */
package com.tencent.code.intel.ui.pane;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.ImageIcon;

public class RoundImageIcon extends ImageIcon {
    private int width;
    private int height;
    private int radius;

    public RoundImageIcon(byte[] bytes, int width, int height, int radius) {
        this.width = width;
        this.height = height;
        this.radius = radius;

        // load byte image
        ImageIcon imageIcon = new ImageIcon(bytes);
        Image image = imageIcon.getImage();
        Image scaledImage = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        setImage(scaledImage);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // radius is used for both arc width and arc height, so radius 8 curves each corner over 4
        // pixels.
        RoundRectangle2D roundRect = new RoundRectangle2D.Double(x, y, getIconWidth(), getIconHeight(), radius, radius);
        g2d.setClip(roundRect);
        g2d.drawImage(getImage(), x, y, null);
        g2d.dispose();
    }
}
