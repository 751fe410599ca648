// Stand-in for the host API (com.intellij.openapi.fileEditor.impl.HTMLEditorProvider): only what the plug-in uses.
package com.intellij.openapi.fileEditor.impl;

public interface HTMLEditorProvider {
}
