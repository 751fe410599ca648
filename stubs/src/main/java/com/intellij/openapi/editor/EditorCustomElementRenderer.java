// Stand-in for the host API (com.intellij.openapi.editor.EditorCustomElementRenderer): only what the plug-in uses.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public interface EditorCustomElementRenderer {
    int calcWidthInPixels(Inlay inlay);

    default int calcHeightInPixels(Inlay inlay) {
        return inlay.getEditor().getLineHeight();
    }

    default void paint(Inlay inlay, Graphics g, Rectangle targetRegion, TextAttributes textAttributes) {
    }

    default void paint(Inlay inlay, Graphics2D g, Rectangle2D targetRegion, TextAttributes textAttributes) {
        paint(inlay, (Graphics) g, targetRegion.getBounds(), textAttributes);
    }

    default String getContextMenuGroupId(Inlay inlay) {
        return null;
    }
}
