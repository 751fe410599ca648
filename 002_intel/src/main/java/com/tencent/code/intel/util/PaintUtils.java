/*
 * Paints the effect of a text attribute (underline, strike-out, box, ...) under or around a run of
 * text that was drawn by hand, the way the editor decorates its own text.
 */
package com.tencent.code.intel.util;

import com.intellij.openapi.editor.markup.EffectType;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

public class PaintUtils {

    /**
     * x and baseline give the start of the text run on its baseline, width its length in pixels;
     * charHeight and descent are the editor's font measures. Nothing is drawn without an effect
     * type or an effect colour.
     */
    public static void renderEffect(Graphics2D g, double x, double baseline, int width, int charHeight, int descent,
                                    TextAttributes attributes, Font font) {
        if (attributes == null || attributes.getEffectType() == null || attributes.getEffectColor() == null || width <= 0) {
            return;
        }
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();
        g.setColor(attributes.getEffectColor());
        double underline = baseline + Math.max(1, descent / 2.0);
        float thickness = font != null && font.getSize() > 16 ? 2f : 1f;
        switch (attributes.getEffectType()) {
            case LINE_UNDERSCORE:
                g.setStroke(new BasicStroke(thickness));
                g.draw(new Line2D.Double(x, underline, x + width, underline));
                break;
            case BOLD_DOTTED_LINE:
                g.setStroke(new BasicStroke(thickness + 1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f, new float[]{1f, 3f}, 0f));
                g.draw(new Line2D.Double(x, underline, x + width, underline));
                break;
            case WAVE_UNDERSCORE:
                g.setStroke(new BasicStroke(thickness));
                for (double wx = x; wx < x + width; wx += 4) {
                    g.draw(new Line2D.Double(wx, underline + 1, Math.min(wx + 2, x + width), underline - 1));
                    g.draw(new Line2D.Double(Math.min(wx + 2, x + width), underline - 1, Math.min(wx + 4, x + width), underline + 1));
                }
                break;
            case STRIKEOUT:
                double middle = baseline - charHeight / 2.0;
                g.setStroke(new BasicStroke(thickness));
                g.draw(new Line2D.Double(x, middle, x + width, middle));
                break;
            case BOXED:
                g.draw(new Rectangle2D.Double(x, baseline - charHeight, width, charHeight + descent));
                break;
            case ROUNDED_BOX:
                g.draw(new RoundRectangle2D.Double(x, baseline - charHeight, width, charHeight + descent, 4, 4));
                break;
            default:
                break;
        }
        g.setStroke(oldStroke);
        g.setColor(oldColor);
    }
}
