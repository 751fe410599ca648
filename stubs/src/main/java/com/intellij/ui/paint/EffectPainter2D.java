// Stand-in for the host API (com.intellij.ui.paint.EffectPainter2D): only what the plug-in uses.
package com.intellij.ui.paint;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

public enum EffectPainter2D {
    LINE_UNDERSCORE;

    /** Draws a line under the text of the given width, just below the baseline y. */
    public void paint(Graphics2D g, double x, double y, double width, double height, Font font) {
        double lineY = y + Math.max(1, Math.min(height, 2)) - 1;
        g.draw(new Line2D.Double(x, lineY, x + width, lineY));
    }
}
