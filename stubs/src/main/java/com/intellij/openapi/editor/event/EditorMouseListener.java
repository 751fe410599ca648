// Stand-in for the host API (com.intellij.openapi.editor.event.EditorMouseListener): only what the plug-in uses.
package com.intellij.openapi.editor.event;

import java.util.EventListener;

public interface EditorMouseListener extends EventListener {
    default void mouseExited(EditorMouseEvent event) {
    }
}
