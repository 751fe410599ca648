// Stand-in for the host API (com.intellij.injected.editor.EditorWindow): only what the plug-in uses.
package com.intellij.injected.editor;

public interface EditorWindow {
}
