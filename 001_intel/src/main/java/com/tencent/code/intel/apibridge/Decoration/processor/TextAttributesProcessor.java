/*
 * Turns CSS-style colour, border and text-decoration strings into settings on an IntelliJ
 * TextAttributes object. Each public method parses its input and writes a background colour, an
 * effect colour and type, or a font type onto the attributes it is given. The methods share a
 * fixed map from theme key names to colours and two private parsers: parseBorderColor finds a
 * colour token inside a longer string, and parseCssColor decodes the rgba(), rgb() and # forms.
 * All four public methods catch exceptions and log a warning, so bad input leaves the attributes
 * partly or wholly unchanged instead of throwing.
 */
package com.tencent.code.intel.apibridge.Decoration.processor;

import com.intellij.openapi.editor.markup.EffectType;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.ui.ColorUtil;
import com.tencent.code.intel.manager.LogManager;

import java.awt.Color;
import java.util.Map;

public class TextAttributesProcessor {

    private static final String EDITOR_WORD_HIGHLIGHT_TEXT_BACKGROUND = "editor.wordHighlightTextBackground";
    private static final String EDITOR_INSERTED_LINE_BACKGROUND = "diffEditor.insertedLineBackground"; // diff
    private static final String EDITOR_REMOVED_LINE_BACKGROUND = "diffEditor.removedLineBackground"; // diff
    private static final String EDITOR_UNCHANGED_CODE_BACKGROUND = "diffEditor.unchangedCodeBackground"; // diff
    private static final String EDITOR_SYMBOL_HIGHLIGHT_BACKGROUND = "editor.symbolHighlightBackground";

    /**
     * Fixed colours for the theme keys that processCssBackgroundKey recognises; an alpha of 51 is
     * 20% of 255.
     */
    private static final Map<String, Color> CSS_COLOR_MAP = Map.of(
        EDITOR_WORD_HIGHLIGHT_TEXT_BACKGROUND, ColorUtil.fromHex("575757B8"),
        EDITOR_INSERTED_LINE_BACKGROUND, new Color(155, 185, 85, 51),
        EDITOR_REMOVED_LINE_BACKGROUND, new Color(255, 0, 0, 51),
        EDITOR_UNCHANGED_CODE_BACKGROUND, ColorUtil.fromHex("74747429"),
        EDITOR_SYMBOL_HIGHLIGHT_BACKGROUND, ColorUtil.fromHex("EA5C0055")
    );

    public void processCssBackground(TextAttributes attributes, String cssColor) {
        try {
            // A quoted "id" marks the string as a theme-key reference. parseCssColor still runs
            // afterwards and only replaces the key colour if the whole string starts with rgba,
            // rgb or #.
            if (cssColor.contains("\"id\"")) {
                processCssBackgroundKey(attributes, cssColor);
            }
            // A null result means the format was not recognised, and the background is left as it
            // was.
            Color color = parseCssColor(cssColor);
            if (color != null) {
                attributes.setBackgroundColor(color);
            }
        } catch (Exception e) {
            LogManager.warn(TextAttributesProcessor.class, "cssBackgroundProcess error: " + e.getMessage() + " for cssColor: " + cssColor);
        }
    }

    public void processCssBorderColor(TextAttributes attributes, String cssBorderColor) {
        try {
            Color color = parseBorderColor(cssBorderColor);
            if (color != null) {
                attributes.setEffectColor(color);
            }
        } catch (Exception e) {
            LogManager.warn(TextAttributesProcessor.class, "processCssBorderColor error: " + e.getMessage() + " for cssBorderColor: " + cssBorderColor);
        }
    }

    public void processCssBorder(TextAttributes attributes, String cssBorder) {
        try {
            // The second whitespace-separated token is taken as the style, so "1px dashed
            // rgb(0,0,0)" gives "dashed". A single token falls back to "solid".
            String[] parts = cssBorder.split("\\s+");
            String style = parts.length > 1 ? parts[1] : "solid";
            // The colour comes from the whole border string and may be null, in which case the
            // effect colour is set to null.
            Color color = parseBorderColor(cssBorder);

            attributes.setEffectColor(color);

            // dashed and double both map to an underline, dotted maps to a bold dotted line, and
            // solid or any other style maps to a rounded box.
            switch (style.toLowerCase()) {
                case "dashed":
                case "double":
                    attributes.setEffectType(EffectType.LINE_UNDERSCORE);
                    break;
                case "dotted":
                    attributes.setEffectType(EffectType.BOLD_DOTTED_LINE);
                    break;
                default:
                attributes.setEffectType(EffectType.ROUNDED_BOX);
                break;
            }
        } catch (Exception e) {
            LogManager.warn(TextAttributesProcessor.class, "processCssBorder error: " + e.getMessage() + " for cssBorder: " + cssBorder);
        }
    }

    /**
     * Keys are tested as substrings in a fixed order and the first match wins; an unmatched string
     * is only logged.
     */
    private void processCssBackgroundKey(TextAttributes attributes, String cssBackground) {
        try {
            if (cssBackground.contains(EDITOR_WORD_HIGHLIGHT_TEXT_BACKGROUND)) {
                attributes.setBackgroundColor(CSS_COLOR_MAP.get(EDITOR_WORD_HIGHLIGHT_TEXT_BACKGROUND));
            } else if (cssBackground.contains(EDITOR_INSERTED_LINE_BACKGROUND)) {
                attributes.setBackgroundColor(CSS_COLOR_MAP.get(EDITOR_INSERTED_LINE_BACKGROUND));
            } else if (cssBackground.contains(EDITOR_REMOVED_LINE_BACKGROUND)) {
                attributes.setBackgroundColor(CSS_COLOR_MAP.get(EDITOR_REMOVED_LINE_BACKGROUND));
            } else if (cssBackground.contains(EDITOR_UNCHANGED_CODE_BACKGROUND)) {
                attributes.setBackgroundColor(CSS_COLOR_MAP.get(EDITOR_UNCHANGED_CODE_BACKGROUND));
            } else if (cssBackground.contains(EDITOR_SYMBOL_HIGHLIGHT_BACKGROUND)) {
                attributes.setBackgroundColor(CSS_COLOR_MAP.get(EDITOR_SYMBOL_HIGHLIGHT_BACKGROUND));
            } else {
                LogManager.warn(TextAttributesProcessor.class, "Unknown css background key: " + cssBackground);
            }
        } catch (Exception e) {
            LogManager.warn(TextAttributesProcessor.class, "processCssBackgroundKey error: " + e.getMessage() + " for cssBackground: " + cssBackground);
        }
    }

    /**
     * Only two substrings are recognised, and both can apply to the same string.
     */
    public void processTextDecoration(TextAttributes attributes, String textDecoration) {
        if (textDecoration == null || textDecoration.isEmpty()) {
            return;
        }
        try {
            // Same 20%-alpha red as the removed-line entry in the colour map.
            if (textDecoration.contains("background-color: var(--vscode-diffEditor-removedTextBackground)")) {
                attributes.setBackgroundColor(new Color(255, 0, 0, 51));
            }
            // 添加text-decoration样式处理
            if (textDecoration.contains("font-style: italic")) {
                attributes.setFontType(java.awt.Font.ITALIC);
            }
        } catch (Exception e) {
            LogManager.warn(TextAttributesProcessor.class, "processTextDecoration error: " + e.getMessage() + " for textDecoration: " + textDecoration);
        }
    }

    /**
     * Takes everything from the first "rgba", "rgb" or "#" to the end of the string, so the colour
     * must be the last token. For example, "1px solid rgb(1,2,3)" yields "rgb(1,2,3)". Returns
     * null if none of the three is found.
     */
    private Color parseBorderColor(String cssBorder) {
        if (cssBorder.contains("rgba")) {
            String rgba = cssBorder.substring(cssBorder.indexOf("rgba"));
            return parseCssColor(rgba);
        } else if (cssBorder.contains("rgb")) {
            String rgb = cssBorder.substring(cssBorder.indexOf("rgb"));
            return parseCssColor(rgb);
        } else if (cssBorder.contains("#")) {
            String hex = cssBorder.substring(cssBorder.indexOf("#"));
            return ColorUtil.fromHex(hex);
        }
        return null;
    }

    /**
     * The rgba form drops "rgba(" and the last character, so "rgba(255, 0, 0, 0.2)" yields 255, 0,
     * 0, 0.2 and an alpha of (int)(0.2*255) = 51, with truncation. Malformed numbers, too few
     * parts or out-of-range values throw, and the exception reaches the caller's catch.
     */
    private Color parseCssColor(String cssColor) {
        if (cssColor.startsWith("rgba")) {
            String[] parts = cssColor.substring(5, cssColor.length() - 1).split(",");
            int r = Integer.parseInt(parts[0].trim());
            int g = Integer.parseInt(parts[1].trim());
            int b = Integer.parseInt(parts[2].trim());
            float a = Float.parseFloat(parts[3].trim());
            return new Color(r, g, b, (int) (a * 255));
        } else if (cssColor.startsWith("rgb")) {
            // The same approach without alpha: "rgb(" is four characters, and the colour is fully
            // opaque.
            String[] parts = cssColor.substring(4, cssColor.length() - 1).split(",");
            int r = Integer.parseInt(parts[0].trim());
            int g = Integer.parseInt(parts[1].trim());
            int b = Integer.parseInt(parts[2].trim());
            return new Color(r, g, b);
        } else if (cssColor.startsWith("#")) {
            return ColorUtil.fromHex(cssColor);
        }
        return null;
    }
}
