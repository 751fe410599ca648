// Stand-in for the host API (com.intellij.openapi.util.text.LineColumn): only what the plug-in uses.
package com.intellij.openapi.util.text;

public class LineColumn {
}
