// Stand-in for the host API (com.intellij.openapi.editor.RangeMarker): only what the plug-in uses.
package com.intellij.openapi.editor;

public interface RangeMarker {
    Document getDocument();

    int getStartOffset();

    int getEndOffset();

    boolean isValid();

    void dispose();
}
