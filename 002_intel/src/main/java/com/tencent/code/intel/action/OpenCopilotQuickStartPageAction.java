/*
 * Menu action that logs the click and asks GFCopilotService to open the user guide for the event's
 * project.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.manager.LogManager;

import org.jetbrains.annotations.NotNull;

/**
 * 创建自定义动作
 */
public class OpenCopilotQuickStartPageAction extends BaseAnAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        LogManager.info(getClass(), "action--open quick start");
        GFCopilotService.getInstance().openUserGuide(e.getProject());
    }

    /**
     * Left empty, so no inherited update logic runs and the presentation stays as it was set.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {

    }

}
