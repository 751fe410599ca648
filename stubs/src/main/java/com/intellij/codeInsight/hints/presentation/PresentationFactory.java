// Stand-in for the host API (com.intellij.codeInsight.hints.presentation.PresentationFactory): only what the plug-in uses.
package com.intellij.codeInsight.hints.presentation;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.editor.markup.TextAttributes;

import javax.swing.Icon;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

/** Makes the presentations of inlay hints for one editor. */
public class PresentationFactory {
    private final Editor editor;

    public PresentationFactory(Editor editor) {
        this.editor = editor;
    }

    @FunctionalInterface
    public interface ClickListener {
        void onClick(MouseEvent event, Point translated);
    }

    private Font smallFont() {
        Font font = editor.getColorsScheme().getFont(EditorFontType.PLAIN);
        return font.deriveFont(Math.max(8f, font.getSize2D() - 1));
    }

    private FontMetrics metrics(Font font) {
        return editor.getContentComponent().getFontMetrics(font);
    }

    public InlayPresentation smallText(String text) {
        Font font = smallFont();
        FontMetrics metrics = metrics(font);
        return new BasePresentation() {
            @Override
            public int getWidth() {
                return metrics.stringWidth(text);
            }

            @Override
            public int getHeight() {
                return metrics.getHeight();
            }

            @Override
            public void paint(Graphics2D g, TextAttributes attributes) {
                g.setFont(font);
                g.setColor(attributes != null && attributes.getForegroundColor() != null ? attributes.getForegroundColor() : Color.GRAY);
                g.drawString(text, 0, metrics.getAscent());
            }

            @Override
            public String toString() {
                return text;
            }
        };
    }

    public IconPresentation icon(Icon icon) {
        return new IconPresentation(icon, editor.getContentComponent());
    }

    /** The icon scaled to the height of small text. */
    public InlayPresentation smallScaledIcon(Icon icon) {
        int height = metrics(smallFont()).getHeight();
        if (icon.getIconHeight() <= 0 || icon.getIconHeight() == height) {
            return icon(icon);
        }
        int width = Math.max(1, icon.getIconWidth() * height / icon.getIconHeight());
        BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        icon.paintIcon(editor.getContentComponent(), g, 0, 0);
        g.dispose();
        Image scaled = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        return new BasePresentation() {
            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public void paint(Graphics2D g, TextAttributes attributes) {
                g.drawImage(scaled, 0, 0, null);
            }
        };
    }

    public InsetPresentation inset(InlayPresentation presentation, int left, int right, int top, int down) {
        return new InsetPresentation(presentation, left, right, top, down);
    }

    public InlayPresentation seq(InlayPresentation... presentations) {
        return new SequencePresentation(List.of(presentations));
    }

    /** Empty space as wide as the given number of characters. */
    public InlayPresentation textSpacePlaceholder(int length, boolean isSmall) {
        Font font = isSmall ? smallFont() : editor.getColorsScheme().getFont(EditorFontType.PLAIN);
        FontMetrics metrics = metrics(font);
        return new BasePresentation() {
            @Override
            public int getWidth() {
                return metrics.charWidth(' ') * length;
            }

            @Override
            public int getHeight() {
                return metrics.getHeight();
            }

            @Override
            public void paint(Graphics2D g, TextAttributes attributes) {
            }
        };
    }

    /** The presentation, calling the listener when it is clicked. */
    public InlayPresentation referenceOnHover(InlayPresentation presentation, ClickListener clickListener) {
        return new BasePresentation() {
            @Override
            public int getWidth() {
                return presentation.getWidth();
            }

            @Override
            public int getHeight() {
                return presentation.getHeight();
            }

            @Override
            public void paint(Graphics2D g, TextAttributes attributes) {
                presentation.paint(g, attributes);
            }

            @Override
            public void mouseClicked(MouseEvent event, Point translated) {
                // In this stub every click reaches the listener, whatever the mouse button, and
                // nothing changes on hover; IntelliJ's factory shows the presentation as an
                // underlined link while hovered and passes on only clicks with the buttons it
                // accepts.
                clickListener.onClick(event, translated);
            }

            @Override
            public void mouseMoved(MouseEvent event, Point translated) {
                presentation.mouseMoved(event, translated);
            }

            @Override
            public void mouseExited() {
                presentation.mouseExited();
            }
        };
    }
}
