/*
 * Builds a JSON-RPC request that carries one commit-message telemetry record to the LSP server.
 * buildRequest is the entry point: it wraps a filled Params in a request whose method name comes
 * from an LspMethods value and whose id comes fresh from JsonRpcUtils. getMethod returns the
 * stored method string, so the same class serves whatever method the caller picks. Params holds
 * every field any event may need, and fields a caller does not set keep Java defaults (null, 0,
 * false).
 */
package com.tencent.code.intel.bean.request.Rpc.commit;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.util.JsonRpcUtils;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 发往LSP Server通信请求类体
 * 用于上报埋点的相关数据
 */
@ToString
@Data
@EqualsAndHashCode(callSuper = true)
public class CommitReportRpcRequest extends BaseRequest {

    /**
     * Values for Params.score: 5 records a like and 1 records a dislike, matching the field's own
     * comment.
     */
    public static final int FEEDBACK_GOOD = 5;

    public static final int FEEDBACK_BAD = 1;
    private Params params;

    private String lspMethod;

    public CommitReportRpcRequest(Project project, String lspMethod) {
        // Passes null as BaseRequest's first argument; the method name lives in lspMethod and
        // reaches callers only through the getMethod override.
        super(null, project);
        this.lspMethod = lspMethod;
    }

    public static CommitReportRpcRequest buildRequest(Params params, Project project, LspMethods lspMethod) {
        CommitReportRpcRequest commitReportRpcRequest = new CommitReportRpcRequest(project, lspMethod.toString());
        commitReportRpcRequest.setParams(params);
        // Every request gets its own id from JsonRpcUtils, so two reports built from the same
        // Params are still distinct requests.
        commitReportRpcRequest.setId(JsonRpcUtils.getUniqueId());
        return commitReportRpcRequest;
    }

    @Override
    public String getMethod() {
        return lspMethod;
    }

    @Data
    public static class Params {

        /**
         * 事件类型
         */
        private String eventType;

        /**
         * 请求id
         */
        private String requestId;

        /**
         * 项目远程地址
         */
        private String projectRemoteUrl;

        /**
         * 用户点评
         */
        private String comment;

        /**
         * 上报 uri
         */
        private String uri;

        /**
         * 语言ID
         */
        private String languageId;

        /**
         * 用户评分
         * 5：用户点赞
         * 1：用户点踩
         */
        private int score;

        /**
         * commit 信息
         */
        private String commitMsg;

        /**
         * commit 的唯一标识符
         */
        private String commitId;

        /**
         * 首字耗时
         */
        private int firstByteTime;

        /**
         * 尾字耗时
         */
        private int lastByteTime;

        /**
         * 获取 git diff 的时间
         */
        private long getDiffCostTime;

        /**
         * 获取 git log 的时间
         */
        private long getLogCostTime;

        /**
         * 是否报错
         */
        private boolean hasError;

        public Params() {
        }

        public Params(boolean hasError) {
            this.setHasError(hasError);
        }

        /**
         * Each constructor sets only the fields it names and leaves the rest at defaults. For
         * example, new Params(AI_COMMIT_MESSAGE_GENERATE, true) yields eventType
         * ai-commit-message-generate, hasError true, score 0 and commitMsg null.
         */
        public Params(CommitReportEvents commitReportEvents) {
            this.setEventType(commitReportEvents.toString());
        }

        public Params(CommitReportEvents commitReportEvents, long calDiffCostTime, boolean hasError) {
            this.setEventType(commitReportEvents.toString());
            this.setGetDiffCostTime(calDiffCostTime);
            this.setHasError(hasError);
        }

        /**
         * Sets no event type, so eventType stays null unless it is later filled through
         * setEventType.
         */
        public Params(long calDiffCostTime, boolean hasError) {
            this.setGetDiffCostTime(calDiffCostTime);
            this.setHasError(hasError);
        }

        public Params(CommitReportEvents commitReportEvents, boolean hasError) {
            this.setEventType(commitReportEvents.toString());
            this.setHasError(hasError);
        }
    }

}
