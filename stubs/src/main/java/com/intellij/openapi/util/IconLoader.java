// Stand-in for the host API (com.intellij.openapi.util.IconLoader): only what the plug-in uses.
package com.intellij.openapi.util;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

public class IconLoader {
    private static final int DEFAULT_SIZE = 16;

    /** Bitmaps are loaded as they are; SVG and missing resources give a blank icon of the standard size. */
    public static Icon getIcon(String path, Class<?> aClass) {
        URL url = aClass.getResource(path);
        if (url != null && !path.endsWith(".svg")) {
            return new ImageIcon(url);
        }
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
            }

            @Override
            public int getIconWidth() {
                return DEFAULT_SIZE;
            }

            @Override
            public int getIconHeight() {
                return DEFAULT_SIZE;
            }

            @Override
            public String toString() {
                return path;
            }
        };
    }
}
