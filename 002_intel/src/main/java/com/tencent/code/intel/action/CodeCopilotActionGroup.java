/*
 * Menu group that shows its child actions only when a project is open and the plugin reports
 * itself available. Returning EDT makes the platform run update on the UI thread.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.util.PluginUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 访问 代码补全入口选项
 *
 */
public class CodeCopilotActionGroup extends DefaultActionGroup {
    @Override
    public void update(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        e.getPresentation().setEnabledAndVisible(project != null && PluginUtils.isPluginAvailable());
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }
}
