// Stand-in for the host API (com.intellij.openapi.wm.IdeFocusManager): only what the plug-in uses.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

public class IdeFocusManager {
    private static final IdeFocusManager INSTANCE = new IdeFocusManager();

    public static IdeFocusManager getInstance(Project project) {
        return INSTANCE;
    }

    public static IdeFocusManager getGlobalInstance() {
        return INSTANCE;
    }

    public Component getFocusOwner() {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    }

    /**
     * Ignores forced and settles at once: done when requestFocusInWindow accepts, possibly before
     * focus has moved.
     */
    public ActionCallback requestFocus(Component component, boolean forced) {
        ActionCallback callback = new ActionCallback();
        if (component != null && component.requestFocusInWindow()) {
            callback.setDone();
        } else {
            callback.setRejected();
        }
        return callback;
    }
}
