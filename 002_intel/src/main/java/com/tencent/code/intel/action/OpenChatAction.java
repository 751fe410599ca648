/*
 * Toolbar action that toggles the chat view of the plugin's tool window for the project the event
 * belongs to, logging each click first.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.tencent.code.intel.api.ICopilotAction;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;

import org.jetbrains.annotations.NotNull;

public class OpenChatAction extends AnAction implements ICopilotAction {

    public OpenChatAction() {
        super(SdkIcons.COPILOT_OPEN_CHAT);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        LogManager.info(getClass(), "OpenChatAction action");
        // With no project there is no tool window to toggle, so the click is logged and otherwise
        // ignored.
        if (anActionEvent.getProject() != null) {
            CopilotToolWindowFactory.toggleChatView(anActionEvent.getProject());
        }
    }
}
