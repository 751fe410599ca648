// Stand-in for the host API (com.intellij.openapi.keymap.KeymapManager): only what the plug-in uses.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;

import javax.swing.KeyStroke;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One keymap: shortcuts by action id, filled from plugin.xml and by the plug-in at run time. */
public class KeymapManager {
    private static final KeymapManager INSTANCE = new KeymapManager();
    /**
     * A single keymap with no parent, whereas a real active keymap can inherit shortcuts from a
     * parent keymap.
     */
    private final Keymap active = new Keymap() {
        private final Map<String, List<Shortcut>> shortcuts = new LinkedHashMap<>();

        @Override
        public synchronized Shortcut[] getShortcuts(String actionId) {
            return shortcuts.getOrDefault(actionId, List.of()).toArray(new Shortcut[0]);
        }

        @Override
        public synchronized void addShortcut(String actionId, Shortcut shortcut) {
            List<Shortcut> list = shortcuts.computeIfAbsent(actionId, id -> new ArrayList<>());
            if (!list.contains(shortcut)) {
                list.add(shortcut);
            }
        }

        @Override
        public synchronized void removeShortcut(String actionId, Shortcut shortcut) {
            List<Shortcut> list = shortcuts.get(actionId);
            if (list != null) {
                list.remove(shortcut);
            }
        }

        @Override
        public synchronized List<String> getActionIds(KeyStroke firstKeyStroke) {
            List<String> ids = new ArrayList<>();
            shortcuts.forEach((id, list) -> {
                for (Shortcut shortcut : list) {
                    if (shortcut instanceof KeyboardShortcut keyboard && firstKeyStroke.equals(keyboard.getFirstKeyStroke())) {
                        ids.add(id);
                        break;
                    }
                }
            });
            return ids;
        }

        @Override
        public synchronized List<String> getActionIdList() {
            return new ArrayList<>(shortcuts.keySet());
        }
    };

    public static KeymapManager getInstance() {
        return INSTANCE;
    }

    public Keymap getActiveKeymap() {
        return active;
    }
}
