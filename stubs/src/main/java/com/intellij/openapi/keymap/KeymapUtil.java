// Stand-in for the host API (com.intellij.openapi.keymap.KeymapUtil): only what the plug-in uses.
package com.intellij.openapi.keymap;

public class KeymapUtil {
}
