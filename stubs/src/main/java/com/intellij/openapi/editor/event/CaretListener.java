// Stand-in for the host API (com.intellij.openapi.editor.event.CaretListener): only what the plug-in uses.
package com.intellij.openapi.editor.event;

import java.util.EventListener;

public interface CaretListener extends EventListener {
    default void caretPositionChanged(CaretEvent event) {
    }
}
