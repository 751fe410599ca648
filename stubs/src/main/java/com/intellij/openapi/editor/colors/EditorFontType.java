// Stand-in for the host API (com.intellij.openapi.editor.colors.EditorFontType): only what the plug-in uses.
package com.intellij.openapi.editor.colors;

public enum EditorFontType {
    PLAIN, BOLD, ITALIC, BOLD_ITALIC
}
