// Stand-in for the host API (com.intellij.openapi.fileEditor.FileEditor): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

public interface FileEditor {
}
