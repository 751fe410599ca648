/*
 * Checks what the key-binding service built from the host's contributions. It looks for a keymap
 * shortcut on the action whose id ends in the project's location hash, and for a submenu in the
 * editor popup menu whose id ends in "EditorMenu_" plus that hash. It then presses the bound key
 * through the bridge program and waits until some JCEF browser has run a script carrying the
 * command's chat output.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.keybinding;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.keymap.KeymapManager;
import com.intellij.ui.jcef.JBCefBrowserBase;
import com.tencent.code.intel.apibridge.BridgeProgram;
import org.junit.jupiter.api.Test;

import javax.swing.KeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KeyBindingServiceTest {

    /** The host's key bindings and editor menu entries become actions; pressing a bound key runs the host's command. */
    @Test
    void hostBindingsAndMenusBecomeActions() {
        // Action ids carry the project's location hash, so each project's actions get ids of their
        // own.
        String hash = BridgeProgram.project().getLocationHash();
        ActionManager actions = ActionManager.getInstance();
        // Ctrl+Alt+Shift+E is the key expected on the explain action.
        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        // The active keymap must hold a keyboard shortcut whose first stroke is that key;
        // shortcuts of other kinds fail the pattern match and are skipped.
        assertTrue(Arrays.stream(KeymapManager.getInstance().getActiveKeymap().getShortcuts("standin.explain_" + hash))
                .anyMatch(s -> s instanceof KeyboardShortcut k && key.equals(k.getFirstKeyStroke())));
        DefaultActionGroup popup = (DefaultActionGroup) actions.getAction("EditorPopupMenu");
        // Ids are read through ActionManager; String.valueOf turns a null id into "null", so
        // endsWith simply fails rather than throwing.
        AnAction menu = Arrays.stream(popup.getChildActionsOrStubs())
                .filter(a -> a instanceof DefaultActionGroup && String.valueOf(actions.getId(a)).endsWith("EditorMenu_" + hash))
                .findFirst().orElse(null);
        assertNotNull(menu);
        List<String> entries = Arrays.stream(((DefaultActionGroup) menu).getChildActionsOrStubs())
                .map(a -> a.getTemplatePresentation().getText()).sorted().collect(Collectors.toList());
        assertEquals(List.of("Describe This File in Chat", "Review This File"), entries);

        BridgeProgram.command("key ctrl alt shift E");
        // Waits up to ten seconds across all browsers' executed scripts for one that names
        // Main.java and a count of review findings.
        BridgeProgram.await("the description in the chat", 10_000, () -> JBCefBrowserBase.getBrowsers().stream()
                .flatMap(b -> b.getExecutedScripts().stream())
                .anyMatch(s -> s.contains("Main.java: ") && s.contains("review finding(s)")));
    }
}
