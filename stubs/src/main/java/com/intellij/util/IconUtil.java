// Stand-in for the host API (com.intellij.util.IconUtil): only what the plug-in uses.
package com.intellij.util;

import javax.swing.Icon;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class IconUtil {
    public static BufferedImage toBufferedImage(Icon icon) {
        BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
                BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return image;
    }

    /** The icon's shape painted in one color. */
    public static Icon colorize(Icon source, Color color) {
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                BufferedImage image = toBufferedImage(source);
                Graphics2D g2 = image.createGraphics();
                g2.setComposite(AlphaComposite.SrcIn);
                g2.setColor(color);
                g2.fillRect(0, 0, image.getWidth(), image.getHeight());
                g2.dispose();
                g.drawImage(image, x, y, null);
            }

            @Override
            public int getIconWidth() {
                return source.getIconWidth();
            }

            @Override
            public int getIconHeight() {
                return source.getIconHeight();
            }
        };
    }

    /**
     * The ancestor argument is ignored here, whereas the platform's IconUtil uses it to find the
     * scale context the icon is painted in.
     */
    public static Icon scale(Icon source, Component ancestor, float scale) {
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.translate(x, y);
                g2.scale(scale, scale);
                source.paintIcon(c, g2, 0, 0);
                g2.dispose();
            }

            @Override
            public int getIconWidth() {
                return Math.round(source.getIconWidth() * scale);
            }

            @Override
            public int getIconHeight() {
                return Math.round(source.getIconHeight() * scale);
            }
        };
    }
}
