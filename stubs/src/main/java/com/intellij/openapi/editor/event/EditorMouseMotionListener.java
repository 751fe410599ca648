// Stand-in for the host API (com.intellij.openapi.editor.event.EditorMouseMotionListener): only what the plug-in uses.
package com.intellij.openapi.editor.event;

import java.util.EventListener;

public interface EditorMouseMotionListener extends EventListener {
    default void mouseMoved(EditorMouseEvent event) {
    }
}
