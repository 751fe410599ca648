// Stand-in for the host API (com.intellij.openapi.editor.ScrollType): only what the plug-in uses.
package com.intellij.openapi.editor;

public enum ScrollType {
    RELATIVE, CENTER, CENTER_UP, MAKE_VISIBLE
}
