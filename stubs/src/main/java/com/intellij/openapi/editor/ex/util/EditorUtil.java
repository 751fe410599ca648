// Stand-in for the host API (com.intellij.openapi.editor.ex.util.EditorUtil): only what the plug-in uses.
package com.intellij.openapi.editor.ex.util;

public class EditorUtil {
}
