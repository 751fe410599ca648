/*
 * Reports a thumbs-up rating on an AI-generated commit message from a notification button. It
 * sends score 5 with the stored AI request id as commit feedback and then expires the
 * notification.
 */
package com.tencent.code.intel.action.commit;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.Rpc.commit.CommitReportEvents;
import com.tencent.code.intel.bean.request.Rpc.commit.CommitReportRpcRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.manager.CommitMessageManager;

import org.jetbrains.annotations.NotNull;

public class AiCommitGoodFeedbackAction extends NotificationAction {
    public AiCommitGoodFeedbackAction() {
        super("👍");
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        Project project = e.getProject();
        CommitMessageManager.report(() -> {
            CommitReportRpcRequest.Params params =
                new CommitReportRpcRequest.Params(CommitReportEvents.AI_COMMIT_MESSAGE_GOOD_FEEDBACK_GENERATE);
            params.setRequestId(AiCommitManager.getAiCommitRequestId());
            // Score 5 marks positive feedback; the thumbs-down action sends 1 and also collects a
            // comment, while this one sends none.
            params.setScore(5);
            return CommitReportRpcRequest.buildRequest(params, project, LspMethods.GFCommitFeedbackReport);
        });
        notification.expire();
    }

}
