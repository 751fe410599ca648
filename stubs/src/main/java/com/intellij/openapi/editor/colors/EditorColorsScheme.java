// Stand-in for the host API (com.intellij.openapi.editor.colors.EditorColorsScheme): only what the plug-in uses.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.awt.Font;

public interface EditorColorsScheme extends Cloneable {
    Color getDefaultForeground();

    Color getDefaultBackground();

    Font getFont(EditorFontType type);

    int getEditorFontSize();

    void setEditorFontSize(int size);

    TextAttributes getAttributes(TextAttributesKey key);

    Object clone();
}
