// Stand-in for the host API (com.intellij.openapi.editor.LogicalPosition): only what the plug-in uses.
package com.intellij.openapi.editor;

import java.util.Objects;

public class LogicalPosition implements Comparable<LogicalPosition> {
    public final int line;
    public final int column;

    public LogicalPosition(int line, int column) {
        // Negative values are clamped to 0 here, where the platform's LogicalPosition throws
        // IllegalArgumentException.
        this.line = Math.max(0, line);
        this.column = Math.max(0, column);
    }

    @Override
    public int compareTo(LogicalPosition other) {
        return line != other.line ? Integer.compare(line, other.line) : Integer.compare(column, other.column);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LogicalPosition p && p.line == line && p.column == column;
    }

    @Override
    public int hashCode() {
        return Objects.hash(line, column);
    }

    @Override
    public String toString() {
        return "LogicalPosition: (" + line + ", " + column + ")";
    }
}
