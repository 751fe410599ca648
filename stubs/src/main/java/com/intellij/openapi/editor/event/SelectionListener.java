// Stand-in for the host API (com.intellij.openapi.editor.event.SelectionListener): only what the plug-in uses.
package com.intellij.openapi.editor.event;

import java.util.EventListener;

public interface SelectionListener extends EventListener {
    default void selectionChanged(SelectionEvent event) {
    }
}
