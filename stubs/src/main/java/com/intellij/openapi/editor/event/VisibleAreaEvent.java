// Stand-in for the host API (com.intellij.openapi.editor.event.VisibleAreaEvent): only what the plug-in uses.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;

import java.awt.Rectangle;

/**
 * Unlike the host's, not an EventObject sourced by the editor.
 */
public class VisibleAreaEvent {
    private final Editor editor;
    private final Rectangle oldRectangle;
    private final Rectangle newRectangle;

    public VisibleAreaEvent(Editor editor, Rectangle oldRectangle, Rectangle newRectangle) {
        this.editor = editor;
        this.oldRectangle = oldRectangle;
        this.newRectangle = newRectangle;
    }

    public Editor getEditor() {
        return editor;
    }

    public Rectangle getOldRectangle() {
        return oldRectangle;
    }

    public Rectangle getNewRectangle() {
        return newRectangle;
    }
}
