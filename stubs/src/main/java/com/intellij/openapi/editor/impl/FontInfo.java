// Stand-in for the host API (com.intellij.openapi.editor.impl.FontInfo): only what the plug-in uses.
package com.intellij.openapi.editor.impl;

import javax.swing.JComponent;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;

public class FontInfo {
    public static FontRenderContext getFontRenderContext(JComponent component) {
        return component.getFontMetrics(component.getFont() != null ? component.getFont() : new Font(Font.MONOSPACED, Font.PLAIN, 13))
                .getFontRenderContext();
    }

    /**
     * Keeps only the context's antialias and fractional-metrics hints, dropping its transform,
     * which the host honours.
     */
    public static FontMetrics getFontMetrics(Font font, FontRenderContext context) {
        java.awt.Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, context.getAntiAliasingHint());
        g.setRenderingHint(java.awt.RenderingHints.KEY_FRACTIONALMETRICS, context.getFractionalMetricsHint());
        FontMetrics metrics = g.getFontMetrics(font);
        g.dispose();
        return metrics;
    }
}
