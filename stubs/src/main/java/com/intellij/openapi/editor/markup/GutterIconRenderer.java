// Stand-in for the host API (com.intellij.openapi.editor.markup.GutterIconRenderer): only what the plug-in uses.
package com.intellij.openapi.editor.markup;

public class GutterIconRenderer {
}
