/*
 * Deprecated menu action that logs the click and opens a fixed dashboard address in the default
 * browser.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.URLUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 创建自定义动作
 */
@Deprecated
public class OpenCodeLabUrlAction extends BaseAnAction {


    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        LogManager.info(getClass(), "action-open code lab");
        URLUtils.browse("https://git.internal.example/dashboard/copilot");
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        // Overrides the inherited update so the item is always shown and enabled, whatever the
        // context.
        e.getPresentation().setEnabledAndVisible(true);
    }
}
