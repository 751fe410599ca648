// Stand-in for the host API (com.intellij.openapi.keymap.impl.ui.KeymapPanel): the keymap settings page, listing each action's shortcuts.
package com.intellij.openapi.keymap.impl.ui;

import com.intellij.openapi.keymap.Keymap;
import com.intellij.openapi.keymap.KeymapManager;
import com.intellij.openapi.options.Configurable;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import java.util.Arrays;

public class KeymapPanel implements Configurable {
    @Override
    public String getDisplayName() {
        return "Keymap";
    }

    /**
     * A read-only text list of the keymap, whereas the real page is an editable tree of actions.
     */
    @Override
    public JComponent createComponent() {
        Keymap keymap = KeymapManager.getInstance().getActiveKeymap();
        StringBuilder text = new StringBuilder();
        for (String id : keymap.getActionIdList()) {
            text.append(id).append(": ").append(Arrays.toString(keymap.getShortcuts(id))).append('\n');
        }
        JTextArea area = new JTextArea(text.toString());
        area.setEditable(false);
        return new JScrollPane(area);
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void apply() {
    }
}
