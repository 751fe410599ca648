// Stand-in for the host API (com.intellij.openapi.keymap.Keymap): only what the plug-in uses.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.Shortcut;

import javax.swing.KeyStroke;
import java.util.List;

public interface Keymap {
    Shortcut[] getShortcuts(String actionId);

    void addShortcut(String actionId, Shortcut shortcut);

    void removeShortcut(String actionId, Shortcut shortcut);

    List<String> getActionIds(KeyStroke firstKeyStroke);

    List<String> getActionIdList();
}
