// Stand-in for the host API (com.intellij.openapi.editor.markup.EffectType): only what the plug-in uses.
package com.intellij.openapi.editor.markup;

public enum EffectType {
    LINE_UNDERSCORE, BOLD_DOTTED_LINE, ROUNDED_BOX, BOXED, STRIKEOUT, WAVE_UNDERSCORE
}
