// Stand-in for the host API (com.intellij.openapi.editor.actionSystem.EditorActionHandler): only what the plug-in uses.
package com.intellij.openapi.editor.actionSystem;

public class EditorActionHandler {
}
