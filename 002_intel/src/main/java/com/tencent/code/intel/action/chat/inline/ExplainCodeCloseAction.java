/*
 * Editor action that cancels a code explanation by rejecting pending diff blocks. It takes the
 * event's editor, or falls back to the project's selected text editor, and rejects all blocks of
 * that editor's CodeDiffTask. When inline chat is enabled and the user is logged in, it also
 * rejects and cancels the editor's streaming diff task.
 */
package com.tencent.code.intel.action.chat.inline;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.api.ICopilotAction;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.manager.codediff.CodeDiffTask;
import com.tencent.code.intel.manager.codediff.CodeDiffTaskManager;
import com.tencent.code.intel.manager.codediff.CodeStreamDiffTask;
import com.tencent.code.intel.manager.codediff.CodeStreamDiffTaskManager;
import com.tencent.code.intel.product.ProductService;

import org.jetbrains.annotations.NotNull;

public class ExplainCodeCloseAction extends AnAction implements ICopilotAction {

    public static final String ID = "com.tencent.code.intel.action.chat.inline.ExplainCodeCloseAction";

    /**
     * Enabled only while the editor shows explanation or streamed diff blocks to reject, so that otherwise
     * Escape goes on to the editor's own Escape handler.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        CodeDiffTask task = editor == null ? null : CodeDiffTaskManager.getInstance().getTask(editor);
        CodeStreamDiffTask streamTask = editor == null ? null : CodeStreamDiffTaskManager.getInstance().getTask(editor);
        e.getPresentation().setEnabled(task != null && !task.getBlocks().isEmpty()
                || streamTask != null && !streamTask.getBlocks().isEmpty());
    }

    /**
     * 取消代码解释
     */
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) return;
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        // Falls back to the selected text editor when the event carries none; without either there
        // is nothing to reject.
        if (editor == null) {
            editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
        }
        if (editor == null) return;

        // The plain diff task is rejected regardless of the inline chat setting or the login
        // state.
        CodeDiffTask diffTask = CodeDiffTaskManager.getInstance().getTask(editor);
        if (diffTask != null && !diffTask.getBlocks().isEmpty()) {
            diffTask.rejectAll();
        }


        boolean isInlineChatEnabled = ProductService.getInstance().isInlineChatEnabled() &&
                CopilotSettingsService.getInstance().isInlineChatEnable();
        boolean isLogged = GFCopilotService.getInstance().getCopilotLoginState().get();
        if (isInlineChatEnabled && isLogged) {
            CodeStreamDiffTask task = CodeStreamDiffTaskManager.getInstance().getTask(editor);
            if (task != null && !task.getBlocks().isEmpty()) {
                task.rejectAll();
                // Cancelled after rejecting its blocks; a stream task that has no blocks yet is
                // neither rejected nor cancelled.
                task.cancel();
            }

        }
    }
}
