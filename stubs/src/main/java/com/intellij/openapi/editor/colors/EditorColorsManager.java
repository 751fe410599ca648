// Stand-in for the host API (com.intellij.openapi.editor.colors.EditorColorsManager): only what the plug-in uses.
package com.intellij.openapi.editor.colors;

public class EditorColorsManager {
}
