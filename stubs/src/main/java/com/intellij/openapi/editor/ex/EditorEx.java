// Stand-in for the host API (com.intellij.openapi.editor.ex.EditorEx): only what the plug-in uses.
package com.intellij.openapi.editor.ex;

public interface EditorEx {
}
