/*
 * Cancels an inline chat in an editor when inline chat is enabled and the user is logged in. On
 * the UI thread it cancels the chat, closes the bottom progress bar, and stops and rejects the
 * editor's streaming diff task. It then removes every highlighter from the editor.
 */
package com.tencent.code.intel.action.chat.inline;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.InlineChatService;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.manager.codediff.CodeStreamDiffTask;
import com.tencent.code.intel.manager.codediff.CodeStreamDiffTaskManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.inline.InlineChatComponent;

import org.jetbrains.annotations.NotNull;

public class CancelInlineChatAction extends BaseInlineChatAction {

    public static final String ID = "com.tencent.code.intel.action.chat.inline.CancelInlineChatAction";

    /**
     * Enabled only while there is something of the inline chat to cancel: a request running in its
     * panel, or streamed diff blocks. Otherwise Escape goes on to the editor's own
     * Escape handler, which closes the inline chat.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        InlineChatComponent chat = editor == null ? null : InlineChatService.getInstance().getInlineChat(editor);
        CodeStreamDiffTask task = editor == null ? null : CodeStreamDiffTaskManager.getInstance().getTask(editor);
        e.getPresentation().setEnabled(chat != null && chat.getProcessingPanel().isVisible()
                || task != null && !task.getBlocks().isEmpty());
    }

    @Override
    public void doAction(Editor editor) {

        boolean isInlineChatEnabled = ProductService.getInstance().isInlineChatEnabled() &&
                CopilotSettingsService.getInstance().isInlineChatEnable();
        boolean isLogged = GFCopilotService.getInstance().getCopilotLoginState().get();
        // Either check failing leaves the chat and any streaming diff untouched.
        if (!isInlineChatEnabled || !isLogged){
            return;
        }

        // All editor changes below (cancel, selection, diff blocks, markup) are batched into one
        // UI-thread task.
        ThreadManager.getInstance().runUiThread(() -> {
            InlineChatService.getInstance().cancelInlineChat(editor);
            // 关闭底部处理进度条
            InlineChatService.getInstance().closeInlineChatProcessBar(editor);

            CodeStreamDiffTask task = CodeStreamDiffTaskManager.getInstance().getTask(editor);
            // The selection is cleared only when a stream task exists; the task is then marked
            // finished, cancelled and has all its blocks rejected, in that order.
            if (task != null) {
                editor.getSelectionModel().removeSelection();
                task.markFinish();
                task.cancel();
                task.rejectAll();
            }

            // 移除所有高亮
            editor.getMarkupModel().removeAllHighlighters();
        });
    }
}
