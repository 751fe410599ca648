// Stand-in for the host API (com.intellij.openapi.editor.event.EditorMouseEventArea): only what the plug-in uses.
package com.intellij.openapi.editor.event;

public enum EditorMouseEventArea {
    EDITING_AREA
}
