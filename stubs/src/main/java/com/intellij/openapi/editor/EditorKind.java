// Stand-in for the host API (com.intellij.openapi.editor.EditorKind): only what the plug-in uses.
package com.intellij.openapi.editor;

public enum EditorKind {
    UNTYPED, MAIN_EDITOR, CONSOLE, PREVIEW, DIFF
}
