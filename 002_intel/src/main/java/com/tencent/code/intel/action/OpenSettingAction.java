/*
 * Toolbar action that opens the settings view inside the plugin's tool window for the current
 * project, logging each call at warn level.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.tencent.code.intel.api.ICopilotAction;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;

import org.jetbrains.annotations.NotNull;

public class OpenSettingAction extends BaseAnAction implements ICopilotAction {

    public OpenSettingAction() {
        super(SdkIcons.COPILOT_SETTINGS);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        LogManager.warn(OpenSettingAction.class, "OpenSettingAction action");
        // Without a project there is no tool window, so nothing is opened.
        if (anActionEvent.getProject() != null) {
            CopilotToolWindowFactory.openSetting(anActionEvent.getProject());
        }
    }

}
