// Stand-in for the host API (com.intellij.openapi.wm.ex.ToolWindowManagerListener): only what the plug-in uses.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.messages.Topic;

public interface ToolWindowManagerListener {
    Topic<ToolWindowManagerListener> TOPIC = new Topic<>("tool window state", ToolWindowManagerListener.class);

    /** A tool window was shown, hidden or activated. */
    default void stateChanged(ToolWindowManager toolWindowManager) {
    }
}
