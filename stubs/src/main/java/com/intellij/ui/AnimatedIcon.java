// Stand-in for the host API (com.intellij.ui.AnimatedIcon): only what the plug-in uses; the spinner is a still 16x16 icon.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public interface AnimatedIcon extends Icon {
    public static class Default implements AnimatedIcon {
        public static final Default INSTANCE = new Default();

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(JBColor.GRAY);
            g.drawOval(x + 2, y + 2, 11, 11);
        }

        @Override
        public int getIconWidth() {
            return 16;
        }

        @Override
        public int getIconHeight() {
            return 16;
        }
    }
}
