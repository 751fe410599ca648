// Stand-in for the host API (com.intellij.openapi.editor.LogicalPosition): only what the plug-in uses.
package com.intellij.openapi.editor;

public class LogicalPosition {
}
