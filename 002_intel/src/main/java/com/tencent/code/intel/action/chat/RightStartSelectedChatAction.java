/*
 * Menu action that hands the current editor's selection to a tool-window chat through
 * InlineChatService. It sends the same _start_chat click report as RightStartChatAction. It is
 * visible only while text is selected, so exactly one of the two start-chat entries shows at a
 * time.
 */
package com.tencent.code.intel.action.chat;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.bean.request.Rpc.ChatClickReportRpcRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.impl.InlineChatService;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatRequestExtrasSource;

import org.jetbrains.annotations.NotNull;

/**
 * 划选区域+chat，等同于行内命令 插件
 */
public class RightStartSelectedChatAction extends BaseRightAction {

    public void actionPerformed(@NotNull AnActionEvent e) {
        if (e.getProject() != null) {
            ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params("", "", ChatRequestExtrasSource.MENU_SHORTCUT + "_start_chat");
            LspService.getInstance().gfChatClickReport(new ChatClickReportRpcRequest(e.getProject(), LspMethods.GFChatClickReport.toString(), params));
            final Editor editor = e.getData(CommonDataKeys.EDITOR);
            // With no editor the click is still reported, but no chat opens.
            if (editor != null) {
                InlineChatService.getInstance().openToolwindowChat(editor);
            }
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        // The base update runs first, so the visibility and text set afterwards take precedence
        // over anything it set.
        super.update(e);
        final Editor editor = e.getData(CommonDataKeys.EDITOR);
        boolean hasSelected = editor == null ? false : editor.getSelectionModel().hasSelection();
        e.getPresentation().setVisible(hasSelected);
        e.getPresentation().setText(LocaleManager.get("ui.chat.right.action.add.tip"));
    }
}
