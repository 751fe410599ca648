// Stand-in for the host API (com.intellij.openapi.fileEditor.impl.EditorWindow): only what the plug-in uses.
package com.intellij.openapi.fileEditor.impl;

public interface EditorWindow {
}
