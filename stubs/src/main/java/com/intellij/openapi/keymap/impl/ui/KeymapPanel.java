// Stand-in for the host API (com.intellij.openapi.keymap.impl.ui.KeymapPanel): only what the plug-in uses.
package com.intellij.openapi.keymap.impl.ui;

public interface KeymapPanel {
}
