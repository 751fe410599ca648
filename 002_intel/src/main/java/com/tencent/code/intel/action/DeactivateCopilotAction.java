/*
 * Turns code completion off. It clears the activation flag, notifies the user, refreshes the
 * status bar and clears suggestions in the focused editor. It then reports the toggle to the
 * language server with the flag set to true, the opposite of what the activate action sends.
 * update shows the action only while completion is active.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.Rpc.CompletionToggleRpcRequest;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.impl.NotificationService;
import com.tencent.code.intel.impl.StatusBarService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.CopilotEditorUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Disable completion
 *
 */
public class DeactivateCopilotAction extends BaseAnAction {

    public DeactivateCopilotAction() {
        super(SdkIcons.COPILOT_DEACTIVATE_COMPLETION);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        LogManager.info(this.getClass(), "action-deactivate");
        // The state is checked again here, so a click while completion is already inactive repeats
        // no side effects.
        if (CopilotSettingsService.getInstance().isActivate()) {
            // 禁用状态
            CopilotSettingsService.getInstance().setActivate(false);
            NotificationService.getInstance().deactivated(e.getProject());
            StatusBarService.getInstance().updateState();

            Editor editor = e.getData(CommonDataKeys.EDITOR);
            // Editor cleanup runs only when the event carries an editor, and the escape call uses
            // the editor's own project. The settings change and the report happen either way.
            if (editor != null) {
                GFCopilotService.getInstance().escAndRestore(editor.getProject(), true);
                CopilotEditorUtils.hideInlayHintsSink(editor);
            }
            LspService.getInstance()
                    .gfCompletionToggleReport(
                            CompletionToggleRpcRequest.getCompletionToggleRpcRequest(e.getProject(), true));
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        e.getPresentation().setEnabledAndVisible(project != null && CopilotSettingsService.getInstance().isActivate());
    }
}
