// Stand-in for the host API (com.intellij.openapi.editor.colors.EditorColorsManager): only what the plug-in uses.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.util.messages.Topic;

import java.awt.Color;
import java.awt.Font;

public class EditorColorsManager {
    public static final Topic<EditorColorsListener> TOPIC = new Topic<>("EditorColorsListener", EditorColorsListener.class);
    private static final EditorColorsManager INSTANCE = new EditorColorsManager();
    /**
     * Both getters return this one fixed scheme, black on white at size 13; the platform returns
     * the scheme the user chose.
     */
    private final EditorColorsScheme globalScheme = new Scheme(Color.BLACK, Color.WHITE, 13);

    public static EditorColorsManager getInstance() {
        return INSTANCE;
    }

    public EditorColorsScheme getGlobalScheme() {
        return globalScheme;
    }

    public EditorColorsScheme getSchemeForCurrentUITheme() {
        return globalScheme;
    }

    /** A plain light colour scheme with one monospaced font. */
    static class Scheme implements EditorColorsScheme {
        private final Color foreground;
        private final Color background;
        private int fontSize;

        Scheme(Color foreground, Color background, int fontSize) {
            this.foreground = foreground;
            this.background = background;
            this.fontSize = fontSize;
        }

        @Override
        public Color getDefaultForeground() {
            return foreground;
        }

        @Override
        public Color getDefaultBackground() {
            return background;
        }

        @Override
        public Font getFont(EditorFontType type) {
            int style = switch (type) {
                case BOLD -> Font.BOLD;
                case ITALIC -> Font.ITALIC;
                case BOLD_ITALIC -> Font.BOLD | Font.ITALIC;
                default -> Font.PLAIN;
            };
            return new Font(Font.MONOSPACED, style, fontSize);
        }

        @Override
        public int getEditorFontSize() {
            return fontSize;
        }

        @Override
        public void setEditorFontSize(int size) {
            this.fontSize = size;
        }

        @Override
        public TextAttributes getAttributes(TextAttributesKey key) {
            // Always the key's defaults; a platform scheme returns its own attributes for the key
            // and uses the defaults only as a fallback.
            return key.getDefaultAttributes();
        }

        @Override
        public Object clone() {
            return new Scheme(foreground, background, fontSize);
        }
    }
}
