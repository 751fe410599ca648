// Stand-in for the host API (com.intellij.ide.ui.laf.darcula.ui.DarculaCheckBoxUI): only what the plug-in uses.
package com.intellij.ide.ui.laf.darcula.ui;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicCheckBoxUI;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class DarculaCheckBoxUI extends BasicCheckBoxUI {
    /** Draws a plain check box square into iconRect, ticked when selected. */
    protected void drawCheckIcon(JComponent c, Graphics2D g, AbstractButton b, Rectangle iconRect, boolean selected, boolean enabled) {
        int size = 14;
        g.setColor(enabled ? c.getForeground() : java.awt.Color.GRAY);
        g.drawRect(iconRect.x, iconRect.y, size, size);
        if (selected) {
            g.drawLine(iconRect.x + 3, iconRect.y + 7, iconRect.x + 6, iconRect.y + 10);
            g.drawLine(iconRect.x + 6, iconRect.y + 10, iconRect.x + 11, iconRect.y + 3);
        }
    }
}
