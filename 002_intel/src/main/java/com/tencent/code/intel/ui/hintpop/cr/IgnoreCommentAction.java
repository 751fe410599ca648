/*
 * Popup action that ignores one review comment: it removes that comment from
 * AICRCommentsPersistState by its id and reruns the inspection on the comment's file. It then
 * refreshes comment views through the project message bus and reports the ignore through
 * CodeReviewManager. Only the chosen comment is removed; other comments for the same file stay
 * stored.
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

public class IgnoreCommentAction extends DumbAwareAction {
    /**
     * Set by the constructor from the comment shown in the hint; its id, file path, result and
     * task are read when the action runs.
     */
    private CodeReviewComment comment;

    public IgnoreCommentAction(CodeReviewComment codeReviewComment) {
        // The menu label is fixed Chinese text with the localized plugin name inserted.
        super("忽略本条AI评论（" + LocaleManager.get("plugin.copilot.name") + "）");
        this.comment = codeReviewComment;
    }

    /**
     * The comment is removed before the inspection reruns so the rerun no longer shows it. The
     * project is checked by requireNonNull only after those two steps, so a null project stops
     * just the refresh and telemetry.
     */
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // 忽略当前评论
        AICRCommentsPersistState.getInstance().removeCommentById(comment.getId());
        // 重新检查文件
        CodeReviewUtil.runInspection(e.getProject(), comment.getFunction().getFilePath());
        //更新评论
        Objects.requireNonNull(e.getProject()).getMessageBus().syncPublisher(CodeReviewCommentUpdateNotifier.TOPIC).refresh(e.getProject());
        //上报忽略事件
        CodeReviewIgnoreRpcRequest.Params params = new CodeReviewIgnoreRpcRequest.Params();
        // This event type marks a single-comment ignore, as opposed to the
        // "ignore-current-file-code-review" event sent by the whole-file action.
        params.setEventType("ignore-code-review");
        // The id and level are read from the comment's result, and the model from its task.
        params.setAiNoteId(comment.getResult().getId());
        params.setLevel(comment.getResult().getLevel());
        params.setAiNoteModel(comment.getTask().getModel());
        // Both ignore actions send their report through the same LSP method.
        CodeReviewIgnoreRpcRequest ignoreRpcRequest = CodeReviewIgnoreRpcRequest.getIgnoreRpcRequest(params, e.getProject(), LspMethods.GFCodeReviewIgnoreReviewComment.toString());
        CodeReviewManager.getInstance().gfTelemetryIgnoreReview(ignoreRpcRequest);
    }
}
