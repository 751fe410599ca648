// Stand-in for the host API (com.intellij.openapi.editor.colors.EditorColorsListener): only what the plug-in uses.
package com.intellij.openapi.editor.colors;

import java.util.EventListener;

public interface EditorColorsListener extends EventListener {
    void globalSchemeChange(EditorColorsScheme scheme);
}
