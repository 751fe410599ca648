// Stand-in for the host API (com.intellij.openapi.editor.event.SelectionEvent): only what the plug-in uses.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;

/**
 * Unlike the host's class, no EventObject with the editor as source.
 */
public class SelectionEvent {
    private final Editor editor;
    private final TextRange oldRange;
    private final TextRange newRange;

    public SelectionEvent(Editor editor, TextRange oldRange, TextRange newRange) {
        this.editor = editor;
        this.oldRange = oldRange;
        this.newRange = newRange;
    }

    public Editor getEditor() {
        return editor;
    }

    public TextRange getOldRange() {
        return oldRange;
    }

    public TextRange getNewRange() {
        return newRange;
    }
}
