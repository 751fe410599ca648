// Stand-in for the host API (com.intellij.util.ui.UIUtil): only what the plug-in uses.
package com.intellij.util.ui;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.image.BufferedImage;

public class UIUtil {
    private static Color ui(String key, Color fallback) {
        Color color = UIManager.getColor(key);
        return color != null ? color : fallback;
    }

    public static boolean isUnderDarcula() {
        return UIManager.getLookAndFeel() != null && UIManager.getLookAndFeel().getName().contains("Darcula");
    }

    public static Font getLabelFont() {
        Font font = UIManager.getFont("Label.font");
        return font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 13);
    }

    public static Color getPanelBackground() {
        return ui("Panel.background", new Color(0xF2F2F2));
    }

    public static Color getLabelForeground() {
        return ui("Label.foreground", Color.BLACK);
    }

    public static Color getInactiveTextColor() {
        return ui("Label.disabledForeground", Color.GRAY);
    }

    public static Color getListSelectionBackground() {
        return ui("List.selectionBackground", new Color(0x2675BF));
    }

    public static Color getListBackground() {
        return ui("List.background", Color.WHITE);
    }

    public static Color getEditorPaneBackground() {
        return ui("EditorPane.background", Color.WHITE);
    }

    public static Color getTextAreaForeground() {
        return ui("TextArea.foreground", Color.BLACK);
    }

    public static Color getInactiveTextFieldBackgroundColor() {
        return ui("TextField.inactiveBackground", getPanelBackground());
    }

    /** The font itself when it can show every character of the text, else a logical font that can. */
    public static Font getFontWithFallbackIfNeeded(Font font, String text) {
        if (text == null || font.canDisplayUpTo(text) == -1) {
            return font;
        }
        return new Font(Font.DIALOG, font.getStyle(), font.getSize());
    }

    public static int getLineHeight(JTextComponent textComponent) {
        return textComponent.getFontMetrics(textComponent.getFont()).getHeight();
    }

    public static void setCursor(Component component, Cursor cursor) {
        component.setCursor(cursor);
    }

    /**
     * The image here is exactly width by height pixels, with no HiDPI scaling, unlike the host,
     * whose image is scaled to the configuration's scale factor.
     */
    public static BufferedImage createImage(GraphicsConfiguration configuration, int width, int height, int type) {
        if (configuration != null) {
            return configuration.createCompatibleImage(width, height, type == BufferedImage.TYPE_INT_ARGB ? java.awt.Transparency.TRANSLUCENT : java.awt.Transparency.OPAQUE);
        }
        return new BufferedImage(width, height, type);
    }
}
