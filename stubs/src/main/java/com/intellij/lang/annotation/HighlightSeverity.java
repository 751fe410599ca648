// Stand-in for the host API (com.intellij.lang.annotation.HighlightSeverity): only what the plug-in uses.
package com.intellij.lang.annotation;

/**
 * With no equals here, a new severity with ERROR's name and value is not equal to ERROR, unlike in
 * the host.
 */
public class HighlightSeverity implements Comparable<HighlightSeverity> {
    public static final HighlightSeverity INFORMATION = new HighlightSeverity("INFORMATION", 10);
    public static final HighlightSeverity GENERIC_SERVER_ERROR_OR_WARNING = new HighlightSeverity("SERVER PROBLEM", 100);
    public static final HighlightSeverity WEAK_WARNING = new HighlightSeverity("WEAK WARNING", 200);
    public static final HighlightSeverity WARNING = new HighlightSeverity("WARNING", 300);
    public static final HighlightSeverity ERROR = new HighlightSeverity("ERROR", 400);
    private final String name;
    private final int value;

    public HighlightSeverity(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(HighlightSeverity other) {
        return Integer.compare(value, other.value);
    }

    @Override
    public String toString() {
        return name;
    }
}
