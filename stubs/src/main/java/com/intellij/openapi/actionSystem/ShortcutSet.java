// Stand-in for the host API (com.intellij.openapi.actionSystem.ShortcutSet): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

public interface ShortcutSet {
    Shortcut[] getShortcuts();
}
