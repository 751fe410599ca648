// Stand-in for the host API (com.intellij.openapi.keymap.KeymapUtil): only what the plug-in uses.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;

import javax.swing.KeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public class KeymapUtil {
    /** The text of the action's first keyboard shortcut: from the keymap under its id, else its own shortcut set; "" if none. */
    public static String getFirstKeyboardShortcutText(AnAction action) {
        String id = ActionManager.getInstance().getId(action);
        Shortcut[] shortcuts = id == null ? new Shortcut[0] : KeymapManager.getInstance().getActiveKeymap().getShortcuts(id);
        if (shortcuts.length == 0) {
            shortcuts = action.getShortcutSet().getShortcuts();
        }
        for (Shortcut shortcut : shortcuts) {
            if (shortcut instanceof KeyboardShortcut keyboard) {
                String text = getKeystrokeText(keyboard.getFirstKeyStroke());
                return keyboard.getSecondKeyStroke() == null ? text : text + ", " + getKeystrokeText(keyboard.getSecondKeyStroke());
            }
        }
        return "";
    }

    public static String getKeyText(int keyCode) {
        return KeyEvent.getKeyText(keyCode);
    }

    public static String getKeystrokeText(KeyStroke keyStroke) {
        if (keyStroke == null) {
            return "";
        }
        // The text comes from AWT with "+" between its parts, whereas the real utility formats
        // keys its own way, using symbols on macOS.
        String modifiers = InputEvent.getModifiersExText(keyStroke.getModifiers());
        String key = getKeyText(keyStroke.getKeyCode());
        return modifiers.isEmpty() ? key : modifiers + "+" + key;
    }
}
