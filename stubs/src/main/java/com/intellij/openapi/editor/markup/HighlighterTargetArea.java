// Stand-in for the host API (com.intellij.openapi.editor.markup.HighlighterTargetArea): only what the plug-in uses.
package com.intellij.openapi.editor.markup;

public enum HighlighterTargetArea {
    EXACT_RANGE, LINES_IN_RANGE
}
