// Stand-in for the host API (com.intellij.openapi.util.text.LineColumn): only what the plug-in uses.
package com.intellij.openapi.util.text;

public class LineColumn {
    public final int line;
    public final int column;

    private LineColumn(int line, int column) {
        this.line = line;
        this.column = column;
    }

    public static LineColumn of(int line, int column) {
        return new LineColumn(line, column);
    }
}
