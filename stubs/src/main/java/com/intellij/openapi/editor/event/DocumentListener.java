// Stand-in for the host API (com.intellij.openapi.editor.event.DocumentListener): only what the plug-in uses.
package com.intellij.openapi.editor.event;

import java.util.EventListener;

public interface DocumentListener extends EventListener {
    default void beforeDocumentChange(DocumentEvent event) {
    }

    default void documentChanged(DocumentEvent event) {
    }
}
