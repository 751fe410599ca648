/*
 * Menu action that opens the chat tool window without passing any code. On click it first sends a
 * click report to the language server, tagged with the menu-shortcut source plus _start_chat, and
 * then opens chat. It is shown only while the editor has no selection, which leaves that case to
 * RightStartSelectedChatAction.
 */
package com.tencent.code.intel.action.chat;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.bean.request.Rpc.ChatClickReportRpcRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatRequestExtrasSource;

import org.jetbrains.annotations.NotNull;

public class RightStartChatAction extends BaseRightAction {
    public static final String ID = "com.tencent.code.intel.action.chat.RightStartChatAction";

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Without a project, neither the report is sent nor the chat opened.
        if (e.getProject() != null) {
            ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params("", "", ChatRequestExtrasSource.MENU_SHORTCUT + "_start_chat");
            LspService.getInstance().gfChatClickReport(new ChatClickReportRpcRequest(e.getProject(), LspMethods.GFChatClickReport.toString(), params));
            CopilotToolWindowFactory.openChat(e.getProject());
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        super.update(e);
        final Editor editor = e.getData(CommonDataKeys.EDITOR);
        // A missing editor counts as no selection, so the entry stays visible.
        boolean hasSelected = editor == null ? false : editor.getSelectionModel().hasSelection();
        e.getPresentation().setVisible(!hasSelected);
        e.getPresentation().setText(LocaleManager.get("ui.chat.right.action.start.chat.tip"));
    }
}
