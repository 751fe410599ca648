// Stand-in for the host API (com.intellij.openapi.keymap.Keymap): only what the plug-in uses.
package com.intellij.openapi.keymap;

public interface Keymap {
}
