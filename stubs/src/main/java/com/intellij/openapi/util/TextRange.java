// Stand-in for the host API (com.intellij.openapi.util.TextRange): only what the plug-in uses.
package com.intellij.openapi.util;

public class TextRange {
}
