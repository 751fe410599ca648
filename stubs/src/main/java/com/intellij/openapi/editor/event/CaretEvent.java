// Stand-in for the host API (com.intellij.openapi.editor.event.CaretEvent): only what the plug-in uses.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;

/**
 * Unlike the host's caret event, this one is not an EventObject and carries no source.
 */
public class CaretEvent {
    private final Caret caret;
    private final LogicalPosition oldPosition;
    private final LogicalPosition newPosition;

    public CaretEvent(Caret caret, LogicalPosition oldPosition, LogicalPosition newPosition) {
        this.caret = caret;
        this.oldPosition = oldPosition;
        this.newPosition = newPosition;
    }

    public Editor getEditor() {
        return caret.getEditor();
    }

    public Caret getCaret() {
        return caret;
    }

    public LogicalPosition getOldPosition() {
        return oldPosition;
    }

    public LogicalPosition getNewPosition() {
        return newPosition;
    }
}
