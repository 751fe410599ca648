/*
 * Handles clicks on feedback links inside code review tooltips. The link suffix carries a query
 * string with type and commentId. The comment is looked up in the persisted comment store and
 * marked as liked or disliked. Inspection is then rerun on the editor's file, and a feedback event
 * is sent through the code review manager. A missing project, file, query, parameter or stored
 * comment makes handleLink return false before anything is changed or sent.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.cr;

import com.intellij.codeInsight.highlighting.TooltipLinkHandler;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.bean.item.CodeReviewComment;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewFeedbackRpcRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.manager.CodeReviewManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.AICRCommentsPersistState;
import com.tencent.code.intel.util.CopilotEditorUtils;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AICRFeedBackLinkHandler extends TooltipLinkHandler {

    @Override
    public boolean handleLink(@NotNull String refSuffix, @NotNull Editor editor) {
        Project project = editor.getProject();
        if (project == null) {
            return false;
        }
        PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
        if (psiFile == null) {
            return false;
        }
        //...?type=down&commentId=xxxx
        int questionMarkIndex = refSuffix.indexOf('?');
        // A suffix without '?' has no parameters to read, so the link is rejected.
        if (questionMarkIndex == -1) {
            return false;
        }
        String queryString = refSuffix.substring(questionMarkIndex + 1);
        Map<String, String> params = parseParams(queryString);
        String type = params.get("type");
        String commentId = params.get("commentId");
        if (commentId == null || type == null) {
            return false;
        }

        CodeReviewComment comment = AICRCommentsPersistState.getInstance().getCommentById(commentId);

        if (comment == null) {
            return false;
        }

        // A type that matches neither up nor down sets no flag here, but it still triggers
        // inspection and is reported as code-review-unlike by buildFeedbackParams.
        if (CodeReviewFeedbackRpcRequest.CodeReviewFeedBackType.UP.getType().equals(type)) {
            comment.setClickedUp(true);
        } else if (CodeReviewFeedbackRpcRequest.CodeReviewFeedBackType.DOWN.getType().equals(type)) {
            comment.setClickedDown(true);
        }
        CodeReviewUtil.runInspection(project, psiFile);

        //上报一下反馈
        CodeReviewManager.getInstance().gfTelemetryReviewFeedback(CodeReviewFeedbackRpcRequest.getFeedbackRpcRequest(buildFeedbackParams(type, comment), null, LspMethods.GFCodeReviewFeedBack.toString()));

        return true;
    }

    @NotNull
    private static CodeReviewFeedbackRpcRequest.Params buildFeedbackParams(String type, CodeReviewComment comment) {
        CodeReviewFeedbackRpcRequest.Params params = new CodeReviewFeedbackRpcRequest.Params();

        if (CodeReviewFeedbackRpcRequest.CodeReviewFeedBackType.UP.getType().equals(type)) {
            params.setEventType("code-review-like");
        } else {
            params.setEventType("code-review-unlike");
        }
        params.setAiNoteId(comment.getResult().getId());
        params.setResultIndex(comment.getResult().getIid());
        params.setTaskInstanceId(comment.getTask().getInstanceId());
        params.setLevel(comment.getResult().getLevel());
        params.setAiNoteModel(comment.getTask().getModel());
        return params;
    }


    /**
     * Splits on '&' and then on '=', keeping only pairs that split into exactly two parts. A
     * repeated key keeps its last value, and values are not URL-decoded. Example:
     * "type=down&commentId=42&k=&a=b=c" gives {type=down, commentId=42}, because "k=" splits to
     * one part and "a=b=c" splits to three.
     */
    private Map<String, String> parseParams(String queryString) {
        Map<String, String> params = new HashMap<>();
        String[] pairs = queryString.split("&");
        for (String pair : pairs) {
            String[] keyValue = pair.split("=");
            if (keyValue.length == 2) {
                params.put(keyValue[0], keyValue[1]);
            }
        }
        return params;
    }
}
