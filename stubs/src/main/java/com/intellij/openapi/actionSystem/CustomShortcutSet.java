// Stand-in for the host API (com.intellij.openapi.actionSystem.CustomShortcutSet): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public class CustomShortcutSet implements ShortcutSet {
    private final Shortcut[] shortcuts;

    public CustomShortcutSet(Shortcut... shortcuts) {
        this.shortcuts = shortcuts.clone();
    }

    public CustomShortcutSet(KeyStroke... keyStrokes) {
        shortcuts = new Shortcut[keyStrokes.length];
        for (int i = 0; i < keyStrokes.length; i++) {
            shortcuts[i] = new KeyboardShortcut(keyStrokes[i], null);
        }
    }

    @Override
    public Shortcut[] getShortcuts() {
        return shortcuts.clone();
    }
}
