/*
 * Status bar menu entry that opens the plug-in's log window for the current project.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.ui.sidebar.CopilotDebugWindow;

import org.jetbrains.annotations.NotNull;

public class ViewLogAction extends BaseAnAction {

    public ViewLogAction() {
        super(SdkIcons.COPILOT_OPEN_LOG);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        if (anActionEvent.getProject() != null) {
            CopilotDebugWindow.openWindow(anActionEvent.getProject());
        }
    }
}
