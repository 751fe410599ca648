// Stand-in for the host API (com.intellij.openapi.editor.RawText): only what the plug-in uses.
package com.intellij.openapi.editor;

public interface RawText {
}
