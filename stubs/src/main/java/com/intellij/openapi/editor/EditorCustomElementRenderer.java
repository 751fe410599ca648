// Stand-in for the host API (com.intellij.openapi.editor.EditorCustomElementRenderer): only what the plug-in uses.
package com.intellij.openapi.editor;

public interface EditorCustomElementRenderer {
}
