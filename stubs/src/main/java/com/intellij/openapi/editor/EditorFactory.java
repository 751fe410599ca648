// Stand-in for the host API (com.intellij.openapi.editor.EditorFactory): only what the plug-in uses.
package com.intellij.openapi.editor;

public class EditorFactory {
}
