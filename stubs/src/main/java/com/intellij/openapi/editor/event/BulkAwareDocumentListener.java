// Stand-in for the host API (com.intellij.openapi.editor.event.BulkAwareDocumentListener): only what the plug-in uses.
package com.intellij.openapi.editor.event;

public interface BulkAwareDocumentListener extends DocumentListener {
    @Override
    default void documentChanged(DocumentEvent event) {
        if (!event.getDocument().isInBulkUpdate()) {
            documentChangedNonBulk(event);
        }
    }

    default void documentChangedNonBulk(DocumentEvent event) {
    }

}
