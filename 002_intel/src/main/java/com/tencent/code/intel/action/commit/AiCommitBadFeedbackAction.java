/*
 * Reports a thumbs-down rating on an AI-generated commit message from a notification button. It
 * asks the user for a free-text comment and bundles it with score 1 and the request id held by
 * AiCommitManager into a commit feedback report. It then expires the notification.
 */
package com.tencent.code.intel.action.commit;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.tencent.code.intel.bean.request.Rpc.commit.CommitReportEvents;
import com.tencent.code.intel.bean.request.Rpc.commit.CommitReportRpcRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.manager.CommitMessageManager;

import org.jetbrains.annotations.NotNull;

public class AiCommitBadFeedbackAction extends NotificationAction {
    public AiCommitBadFeedbackAction() {
        super("👎");
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        Project project = e.getProject();
        // With no project there is nothing to anchor the dialog or the request to, so the click is
        // ignored and the notification stays open.
        if (project == null) {
            return;
        }

        CommitMessageManager.report(() -> {
            // A cancelled dialog yields null, which is passed on unchanged as the comment.
            String feedback = Messages.showInputDialog(project, "Please enter your feedback:", "Feedback", null);
            CommitReportRpcRequest.Params params =
                new CommitReportRpcRequest.Params(CommitReportEvents.AI_COMMIT_MESSAGE_BAD_FEEDBACK_GENERATE);
            params.setRequestId(AiCommitManager.getAiCommitRequestId());
            params.setScore(1);
            params.setComment(feedback);
            return CommitReportRpcRequest.buildRequest(params, project, LspMethods.GFCommitFeedbackReport);
        });

        notification.expire();
    }
}
