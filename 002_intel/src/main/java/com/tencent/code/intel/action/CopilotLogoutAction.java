/*
 * Opens the logout confirmation dialog for the event's project. The action is shown only when a
 * project is open and the shared login state in GFCopilotService reads true.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.dialog.CopilotLogoutDialog;

import org.jetbrains.annotations.NotNull;

public class CopilotLogoutAction extends BaseAnAction {

    public CopilotLogoutAction() {
        super(SdkIcons.COPILOT_LOGOUT);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        LogManager.info(this.getClass(), "action--logout");
        Project project = e.getProject();
        // The dialog gets the event's project as passed, and update keeps the action hidden when
        // that project is null.
        CopilotLogoutDialog dialog = new CopilotLogoutDialog(project);
        dialog.show();
    }


    @Override
    public void update(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        e.getPresentation().setEnabledAndVisible(project != null && GFCopilotService.getInstance().getCopilotLoginState().get());
    }
}
