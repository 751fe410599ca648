/*
 * Builds a JSON-RPC request that reports a user's like or dislike of a code-review result to the
 * LSP server. getFeedbackRpcRequest takes the method name as a plain string, stores it for
 * getMethod, attaches the filled Params and assigns a unique id from JsonRpcUtils. EventType
 * supplies the strings for Params.eventType, and FEEDBACK_GOOD and FEEDBACK_BAD match the 5 and 1
 * documented for Params.level.
 */
package com.tencent.code.intel.bean.request.Rpc.cr;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.util.JsonRpcUtils;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 发往LSP Server通信请求类体
 * 用于上报埋点的相关数据
 */
@Data
@ToString
@EqualsAndHashCode(callSuper = true)
public class CodeReviewFeedbackRpcRequest extends BaseRequest {

    public static final int FEEDBACK_GOOD = 5;

    public static final int FEEDBACK_BAD = 1;
    private Params params;

    private String lspMethod;

    public CodeReviewFeedbackRpcRequest(Project project, String lspMethod) {
        super(null, project);
        this.lspMethod = lspMethod;
    }

    public static CodeReviewFeedbackRpcRequest getFeedbackRpcRequest(Params params, Project project, String lspMethod) {
        CodeReviewFeedbackRpcRequest feedbackRpcRequest = new CodeReviewFeedbackRpcRequest(project, lspMethod);
        feedbackRpcRequest.setParams(params);
        // The id from JsonRpcUtils keeps each feedback request distinct, even when two requests
        // are built from the same Params.
        feedbackRpcRequest.setId(JsonRpcUtils.getUniqueId());
        return feedbackRpcRequest;
    }

    @Override
    public String getMethod() {
        return lspMethod;
    }

    @Data
    public static class Params {

        /**
         * 点赞或者点踩的表达，值为
         * {@link EventType}
         */
        private String eventType;

        /**
         * aiNote 卡片ID
         */
        private int aiNoteId;

        /**
         * 结果索引 默认为0
         */
        private int resultIndex;

        /**
         * 任务实例ID
         */
        private String taskInstanceId;

        /**
         * ai note 模型
         */
        private String aiNoteModel;

        /**
         * 用户点评
         * 5：用户点赞
         * 1：用户点踩
         */
        private int level;

        /**
         * 平台，默认为 Jetbrains
         */
        private String platform = "Jetbrains";

    }

    /**
     * Holds the eventType strings as constants rather than an enum, so Params.eventType stays a
     * plain String.
     */
    public static class EventType {
        public static final String LIKE = "code-review-like";
        public static final String UNLIKE = "code-review-unlike";
    }

    /**
     * 用户对 codeReview 的评价
     */
    public enum CodeReviewFeedBackType {

        // 点赞
        UP("up"),
        // 点踩
        DOWN("down"),

        ;
        final private String type;

        CodeReviewFeedBackType(String type) {
            this.type = type;
        }

        /**
         * Returns the lowercase string, so DOWN gives down. toString is not overridden here and
         * still yields the constant name.
         */
        public String getType() {
            return this.type;
        }
    }
}
