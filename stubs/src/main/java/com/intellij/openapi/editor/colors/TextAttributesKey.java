// Stand-in for the host API (com.intellij.openapi.editor.colors.TextAttributesKey): only what the plug-in uses.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TextAttributesKey {
    private static final Map<String, TextAttributesKey> KEYS = new ConcurrentHashMap<>();
    private final String externalName;
    private final TextAttributes defaultAttributes;

    private TextAttributesKey(String externalName, TextAttributes defaultAttributes) {
        this.externalName = externalName;
        this.defaultAttributes = defaultAttributes;
    }

    public static TextAttributesKey createTextAttributesKey(String externalName, TextAttributes defaultAttributes) {
        return KEYS.computeIfAbsent(externalName, name -> new TextAttributesKey(name, defaultAttributes));
    }

    public static TextAttributesKey createTextAttributesKey(String externalName, TextAttributesKey fallbackKey) {
        // The fallback's defaults are copied at creation; the platform keeps the fallback key and
        // resolves it through the scheme when attributes are read.
        return createTextAttributesKey(externalName, fallbackKey == null ? null : fallbackKey.getDefaultAttributes());
    }

    public String getExternalName() {
        return externalName;
    }

    public TextAttributes getDefaultAttributes() {
        return defaultAttributes == null ? new TextAttributes() : defaultAttributes;
    }

    @Override
    public String toString() {
        return externalName;
    }
}
