/*
 * Regenerate action on a chat answer. Each click reports a regenerate click event for the Turn's
 * conversation and message, then asks the owning AnswerComponent to resend. Unlike the copy action
 * it has no guard, so the constructor must receive a non-null Turn and AnswerComponent.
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
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.AnswerComponent;

import org.jetbrains.annotations.NotNull;

/**
 * @description 重新生成
 */
public class ResendAction extends BaseAnAction {

    private Project project;

    private AnswerComponent answerComponent;

    private Turn turn;


    public ResendAction(Project project, AnswerComponent answerComponent, Turn turn) {
        super(LocaleManager.get("re_generate"), LocaleManager.get("re_generate"),  SdkIcons.COPILOT_CHAT_ACTION_RESEND);
        this.project = project;
        this.answerComponent = answerComponent;
        this.turn = turn;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // The ids come from the Turn captured at construction; a null Turn throws here, before
        // anything is reported or resent.
        ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params(turn.getConversationId()
                , turn.getMessageId(), Constant.USER_OP.RESPONSE_MESSAGE_REGENERATE.getContent());
        LspService.getInstance().gfChatClickReport(
                new ChatClickReportRpcRequest(project, LspMethods.GFChatClickReport.toString(), params));
        // Resend runs only after the report has been handed to LspService; the false flag is
        // passed as is, and AnswerComponent.resend decides its meaning.
        answerComponent.resend(false);
    }
}
