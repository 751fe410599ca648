/*
 * Popup action that drops every stored review comment for the file of the given comment and then
 * brings the IDE in line with that. actionPerformed first removes the comments from
 * AICRCommentsPersistState by the function's file path. It then reruns the inspection for that
 * path so stale highlights go away, publishes a refresh on the project message bus, and finally
 * sends an ignore telemetry request through CodeReviewManager.
 */
package com.tencent.code.intel.ui.hintpop.cr;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.tencent.code.intel.bean.item.CodeReviewComment;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewIgnoreRpcRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.manager.CodeReviewManager;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.cr.CodeReviewUtil;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.CodeReviewCommentUpdateNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.AICRCommentsPersistState;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class IgnoreAllCommentsAction extends DumbAwareAction {
    /**
     * The comment that opened the popup; only its file path and its result and task fields are
     * read.
     */
    public CodeReviewComment comment;

    public IgnoreAllCommentsAction(CodeReviewComment codeReviewComment) {
        // The menu text is fixed Chinese text with the localized plugin name inserted.
        super("忽略本文件中的所有AI评论（" + LocaleManager.get("plugin.copilot.name") +"）");
        this.comment = codeReviewComment;

    }

    /**
     * The project comes from the popup's data context. Removal and the inspection run before
     * requireNonNull, so if the project is null the stored comments are already gone when the
     * exception stops the refresh and telemetry.
     */
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // 忽略所有评论
        AICRCommentsPersistState.getInstance().removeCommentsByFilePath(comment.getFunction().getFilePath());
        // 重新检查文件
        CodeReviewUtil.runInspection(e.getProject(), comment.getFunction().getFilePath());
        //更新评论
        Objects.requireNonNull(e.getProject()).getMessageBus().syncPublisher(CodeReviewCommentUpdateNotifier.TOPIC).refresh(e.getProject());
        //上报忽略事件
        CodeReviewIgnoreRpcRequest.Params params = new CodeReviewIgnoreRpcRequest.Params();
        // This event type marks a whole-file ignore; the single-comment action sends
        // "ignore-code-review" through the same LSP method.
        params.setEventType("ignore-current-file-code-review");
        // The id and level come from the comment's result, and the model from its task.
        params.setAiNoteId(comment.getResult().getId());
        params.setLevel(comment.getResult().getLevel());
        params.setAiNoteModel(comment.getTask().getModel());
        // The request is built for the project and the LSP method name, then handed to
        // CodeReviewManager for sending.
        CodeReviewIgnoreRpcRequest ignoreRpcRequest = CodeReviewIgnoreRpcRequest.getIgnoreRpcRequest(params, e.getProject(), LspMethods.GFCodeReviewIgnoreReviewComment.toString());
        CodeReviewManager.getInstance().gfTelemetryIgnoreReview(ignoreRpcRequest);
    }
}
