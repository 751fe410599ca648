// Stand-in for the host API (com.intellij.openapi.ui.playback.commands.ActionCommand): only what the plug-in uses.
package com.intellij.openapi.ui.playback.commands;

import javax.swing.JLabel;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public class ActionCommand {
    /** The input event of running the action by its name, as a script would: a key press with no key. */
    public static InputEvent getInputEvent(String actionName) {
        return new KeyEvent(new JLabel(actionName), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                KeyEvent.VK_UNDEFINED, KeyEvent.CHAR_UNDEFINED);
    }
}
