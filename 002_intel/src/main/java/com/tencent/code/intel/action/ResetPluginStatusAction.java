/*
 * Action that resets the plugin's runtime state for the current project. On the UI thread it
 * cancels and restores editor state, hides inlay hints in the selected editor, clears completion
 * history, restarts the language server and resets its restart counter.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.manager.CompletionHistoryManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.util.CopilotEditorUtils;

import org.jetbrains.annotations.NotNull;

public class ResetPluginStatusAction extends BaseAnAction {

    /**
     * Equals the class's fully qualified name, for use wherever this action is referred to by id.
     */
    public static final String ACTION_ID = "com.tencent.code.intel.action.ResetPluginStatusAction";

    public ResetPluginStatusAction() {
        super(SdkIcons.COPILOT_RESET_STATUS);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        Project project = anActionEvent.getProject();
        if (project == null) {
            return;
        }

        LogManager.warn(ResetPluginStatusAction.class, "reset plugin status");

        // All reset steps run as one task on the UI thread, so the editor changes happen there and
        // in this order.
        ThreadManager.getInstance().runUiThread(() -> {
            // The selected editor is read first so that the same editor has its inlay hints hidden
            // after escAndRestore.
            Editor editor = CopilotEditorUtils.getSelectEditor(project);
            GFCopilotService.getInstance().escAndRestore(project, true);

            CopilotEditorUtils.hideInlayHintsSink(editor);

            CompletionHistoryManager.getInstance().clear();

            // 重新启动 language server
            LspManager.getLsp().startupLanguageServer(project, true);

            // 重置重启计数器
            LspManager.getInstance().resetLspRestartCount();
        });
    }
}
