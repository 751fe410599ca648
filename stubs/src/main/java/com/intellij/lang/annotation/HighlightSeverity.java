// Stand-in for the host API (com.intellij.lang.annotation.HighlightSeverity): only what the plug-in uses.
package com.intellij.lang.annotation;

public class HighlightSeverity {
}
