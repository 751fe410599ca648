/*
 * Opens the tool-window chat for the current editor from a shortcut. It does so only when inline
 * chat is enabled by both product and settings and the user is logged in. After the chat opens it
 * reports a "shortcut-key_start_chat" click over LSP.
 */
package com.tencent.code.intel.action.chat.inline;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.api.ICopilotAction;
import com.tencent.code.intel.bean.request.Rpc.ChatClickReportRpcRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.InlineChatService;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.product.ProductService;

import org.jetbrains.annotations.NotNull;

/**
 * Extends AnAction directly, so it finds the editor and project from the event itself.
 */
public class AskChatAction extends AnAction implements ICopilotAction {

    public static final String ID = "com.tencent.code.intel.action.chat.inline.AskChatAction";

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            return;
        }

        // The editor comes from the event context first, then falls back to the project's selected
        // text editor; with neither, the action ends quietly.
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        if (editor == null) {
            editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
            if (editor == null) {
                return;
            }
        }

        boolean isInlineChatEnabled = ProductService.getInstance().isInlineChatEnabled() &&
                CopilotSettingsService.getInstance().isInlineChatEnable();
        boolean isLogged = GFCopilotService.getInstance().getCopilotLoginState().get();
        // Either check failing returns before the chat opens, so disabled or logged-out presses
        // are never reported.
        if (!isInlineChatEnabled || !isLogged) {
            return;
        }
        InlineChatService.getInstance().openToolwindowChat(editor);

        // Both leading parameters are empty strings, since the shortcut is tied to no
        // conversation.
        ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params("", "", "shortcut-key_start_chat");
        LspService.getInstance().gfChatClickReport(new ChatClickReportRpcRequest(editor.getProject(), LspMethods.GFChatClickReport.toString(), params));
    }
}
