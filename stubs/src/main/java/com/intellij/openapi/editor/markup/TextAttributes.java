// Stand-in for the host API (com.intellij.openapi.editor.markup.TextAttributes): only what the plug-in uses.
package com.intellij.openapi.editor.markup;

import java.awt.Color;
import java.awt.Font;

/**
 * Unlike IntelliJ's TextAttributes, this stub does not override equals or hashCode, so two
 * instances with identical colours and style compare unequal.
 */
public class TextAttributes implements Cloneable {
    private Color foregroundColor;
    private Color backgroundColor;
    private Color effectColor;
    private EffectType effectType;
    private int fontType = Font.PLAIN;

    public TextAttributes() {
    }

    public TextAttributes(Color foregroundColor, Color backgroundColor, Color effectColor, EffectType effectType, int fontType) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.effectColor = effectColor;
        this.effectType = effectType;
        this.fontType = fontType;
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(Color color) {
        this.foregroundColor = color;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color color) {
        this.backgroundColor = color;
    }

    public Color getEffectColor() {
        return effectColor;
    }

    public void setEffectColor(Color color) {
        this.effectColor = color;
    }

    public EffectType getEffectType() {
        return effectType;
    }

    public void setEffectType(EffectType effectType) {
        this.effectType = effectType;
    }

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    @Override
    public TextAttributes clone() {
        return new TextAttributes(foregroundColor, backgroundColor, effectColor, effectType, fontType);
    }
}
