/*
 * Toolbar action on a chat answer that copies the answer text to the system clipboard. Each click
 * reports a copy event to the language server, tagged with the Turn's conversation and message
 * ids, then fills the clipboard and shows a short success tip. An absent or empty answer does
 * nothing.
 */
package com.tencent.code.intel.action.chat.answer;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.action.BaseAnAction;
import com.tencent.code.intel.bean.request.Rpc.ChatClickReportRpcRequest;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.impl.NotificationService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.util.StringEncryptUtils;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class CopyAction extends BaseAnAction {
    private Project project;
    /**
     * The Turn is read at click time rather than at construction, so its current answer and ids
     * are what get copied and reported.
     */
    private Turn turn;

    public CopyAction(Project project, Turn turn) {
        super(LocaleManager.get("ui.chat.codeCopy.tipText"),LocaleManager.get("ui.chat.codeCopy.tipText"),
                SdkIcons.COPILOT_CHAT_ACTION_COPY);
        this.project = project;
        this.turn = turn;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Returns before the report, so a null Turn or empty answer neither sends an event nor
        // overwrites the clipboard.
        if(turn == null || TextUtils.isEmpty(turn.getAnswer())){
            return;
        }

        ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params(turn.getConversationId()
                , turn.getMessageId(), Constant.USER_OP.RESPONSE_MESSAGE_COPY.getContent());
        LspService.getInstance().gfChatClickReport(
                new ChatClickReportRpcRequest(project, LspMethods.GFChatClickReport.toString(), params));
        // The stored answer passes through StringEncryptUtils.replaceDecrypt, and the clipboard
        // receives that result, not the raw string.
        StringSelection stringSelection = new StringSelection(StringEncryptUtils.replaceDecrypt(turn.getAnswer()));
        // A null owner means nothing is told when another application later replaces the clipboard
        // contents.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);

        NotificationService.getInstance().oneTips(project,
                LocaleManager.get("copy_success"),
               true);
    }
}
