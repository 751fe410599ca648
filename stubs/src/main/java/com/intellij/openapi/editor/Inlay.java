// Stand-in for the host API (com.intellij.openapi.editor.Inlay): only what the plug-in uses.
package com.intellij.openapi.editor;

public interface Inlay {
}
