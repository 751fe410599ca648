/*
 * Publishes onOpenToolWindow on the project's message bus each time the sidebar tool window, found
 * by its factory's id, goes from hidden to visible.
 */
package com.tencent.code.intel.listener;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ToolWindowNotifier;

import org.jetbrains.annotations.NotNull;

public class CopilotToolWindowListener implements ToolWindowManagerListener {
    private final Project project;

    /**
     * Visibility at the previous state change; starts false, so a window already visible at the
     * first event counts as opened.
     */
    private boolean wasToolWindowVisible = false;

    public CopilotToolWindowListener(Project project) {
        this.project = project;
    }

    @Override
    public void stateChanged(@NotNull ToolWindowManager toolWindowManager) {
        ToolWindow toolWindow = toolWindowManager.getToolWindow("com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory");
        if (toolWindow != null) {
            boolean isToolWindowVisible = toolWindow.isVisible();
            if (isToolWindowVisible && !wasToolWindowVisible) {
                project.getMessageBus().syncPublisher(ToolWindowNotifier.TOPIC).onOpenToolWindow();
            }
            // Updated on every event, so staying visible does not notify again, but hide then show
            // does.
            wasToolWindowVisible = isToolWindowVisible;
        }
    }
}
