// Stand-in for the host API (com.intellij.openapi.keymap.KeymapManager): only what the plug-in uses.
package com.intellij.openapi.keymap;

public class KeymapManager {
}
