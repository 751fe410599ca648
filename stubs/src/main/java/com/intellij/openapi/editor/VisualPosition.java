// Stand-in for the host API (com.intellij.openapi.editor.VisualPosition): only what the plug-in uses.
package com.intellij.openapi.editor;

import java.util.Objects;

public class VisualPosition {
    public final int line;
    public final int column;

    public VisualPosition(int line, int column) {
        // Negative values are clamped to 0 here, where the platform's VisualPosition throws
        // IllegalArgumentException.
        this.line = Math.max(0, line);
        this.column = Math.max(0, column);
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VisualPosition p && p.line == line && p.column == column;
    }

    @Override
    public int hashCode() {
        return Objects.hash(line, column);
    }

    @Override
    public String toString() {
        return "VisualPosition: (" + line + ", " + column + ")";
    }
}
