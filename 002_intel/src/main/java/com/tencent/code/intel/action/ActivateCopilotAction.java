/*
 * Turns code completion back on when it is off. It sets the shared activation flag in the settings
 * service, notifies the user, refreshes the status bar and reports the toggle to the language
 * server. Its update hook hides the action while completion is already active, so it and the
 * deactivate action are never shown together.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.Rpc.CompletionToggleRpcRequest;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.impl.NotificationService;
import com.tencent.code.intel.impl.StatusBarService;
import com.tencent.code.intel.manager.LogManager;

import org.jetbrains.annotations.NotNull;

public class ActivateCopilotAction extends BaseAnAction {

    public ActivateCopilotAction() {
        super(SdkIcons.COPILOT_ACTIVATE_COMPLETION);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        LogManager.info(this.getClass(), "action-activate");
        // The guard repeats the update check, so a stale menu click while completion is already
        // active sends no second notification or toggle report.
        if (!CopilotSettingsService.getInstance().isActivate()) {
            // 激活状态
            CopilotSettingsService.getInstance().setActivate(true);
            NotificationService.getInstance().activated(e.getProject());
            StatusBarService.getInstance().updateState();
            LspService.getInstance()
                    .gfCompletionToggleReport(
                            CompletionToggleRpcRequest.getCompletionToggleRpcRequest(e.getProject(), false));
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        e.getPresentation().setEnabledAndVisible(project != null && !CopilotSettingsService.getInstance().isActivate());
    }
}
