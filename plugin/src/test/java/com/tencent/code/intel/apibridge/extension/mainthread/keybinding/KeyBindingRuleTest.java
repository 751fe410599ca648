package com.tencent.code.intel.apibridge.extension.mainthread.keybinding;

import org.junit.jupiter.api.Test;

import javax.swing.KeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class KeyBindingRuleTest {

    private static KeyStroke stroke(String key, String linux) {
        KeyBindingRule rule = new KeyBindingRule();
        rule.setKey(key);
        rule.setLinux(linux);
        return rule.getKeyStroke();
    }

    /** Key strings as the host writes them: modifiers, letters and named keys; the Linux key wins there; a bad one gives none. */
    @Test
    void keyStringsBecomeKeyStrokes() {
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK),
                stroke("ctrl+alt+shift+r", null));
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), stroke("tab", null));
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK), stroke("ctrl+a", "ctrl+right"));
        assertNull(stroke("hyper+x", null));
        assertNull(stroke("ctrl+nosuchkey", null));
    }

    /** A menu entry's group "name@order" splits into the group and its order; without an order it is 0. */
    @Test
    void menuGroupsSplitIntoNameAndOrder() {
        MenuRule rule = new MenuRule();
        rule.setGroup("navigation@2");
        MenuRule plain = new MenuRule();
        plain.setGroup("z_commands");
        MenuRule bad = new MenuRule();
        bad.setGroup("edit@first");
        MenuRule none = new MenuRule();
        assertEquals(List.of("navigation", 2, "z_commands", 0, "edit", 0, "", 0), List.of(rule.getRealGroup(), rule.getPriority(),
                plain.getRealGroup(), plain.getPriority(), bad.getRealGroup(), bad.getPriority(), none.getRealGroup(), none.getPriority()));
    }
}
