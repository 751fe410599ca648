// Stand-in for the host API (com.intellij.openapi.diff.DiffColors): only what the plug-in uses.
package com.intellij.openapi.diff;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.awt.Font;

public class DiffColors {
    public static final TextAttributesKey DIFF_INSERTED = key("DIFF_INSERTED", new Color(0xBEE6BE));
    public static final TextAttributesKey DIFF_DELETED = key("DIFF_DELETED", new Color(0xD6D6D6));
    public static final TextAttributesKey DIFF_MODIFIED = key("DIFF_MODIFIED", new Color(0xBCCFF9));
    public static final TextAttributesKey DIFF_CONFLICT = key("DIFF_CONFLICT", new Color(0xFFD5CC));

    /**
     * Each key gets a fixed background here; the host takes these colors from the current color
     * scheme.
     */
    private static TextAttributesKey key(String name, Color background) {
        return TextAttributesKey.createTextAttributesKey(name, new TextAttributes(null, background, null, null, Font.PLAIN));
    }
}
