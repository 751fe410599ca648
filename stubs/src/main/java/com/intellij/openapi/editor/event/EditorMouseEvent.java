// Stand-in for the host API (com.intellij.openapi.editor.event.EditorMouseEvent): only what the plug-in uses.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;

import java.awt.event.MouseEvent;

/**
 * Unlike the host's event, not an EventObject whose source is the editor.
 */
public class EditorMouseEvent {
    private final Editor editor;
    private final MouseEvent mouseEvent;
    private final EditorMouseEventArea area;

    public EditorMouseEvent(Editor editor, MouseEvent mouseEvent, EditorMouseEventArea area) {
        this.editor = editor;
        this.mouseEvent = mouseEvent;
        this.area = area;
    }

    public Editor getEditor() {
        return editor;
    }

    public MouseEvent getMouseEvent() {
        return mouseEvent;
    }

    public EditorMouseEventArea getArea() {
        return area;
    }
}
