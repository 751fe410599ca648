/*
 * Lists the commit-message telemetry events, each paired with the hyphenated string that is
 * reported as its event type. The Params constructors in CommitReportRpcRequest copy that string
 * into eventType through toString.
 */
package com.tencent.code.intel.bean.request.Rpc.commit;

public enum CommitReportEvents {

    /**
     * Commit 的信息上报
     */
    AI_COMMIT_MESSAGE_CODE_COMMIT("ai-commit-message-code-commit"),

    /**
     * Commit 信息生成上报
     */
    AI_COMMIT_MESSAGE_GENERATE("ai-commit-message-generate"),

    /**
     * commit 手动终止上报
     */
    AI_COMMIT_MESSAGE_ABORT_GENERATE("ai-commit-message-abort-generate"),

    /**
     * commit 用户点赞上报
     */
    AI_COMMIT_MESSAGE_GOOD_FEEDBACK_GENERATE("ai-commit-message-good-feedback-generate"),

    /**
     * commit 用户点踩上报
     */
    AI_COMMIT_MESSAGE_BAD_FEEDBACK_GENERATE("ai-commit-message-bad-feedback-generate"),

    /**
     * 用于查看首字和尾字耗时
     */
    AI_COMMIT_MESSAGE_GENERATE_TTFB("ai-commit-message-generate-ttfb"),

    /**
     * 上报 Git Diff 接口报错
     */
    AI_COMMIT_MESSAGE_GET_DIFF_ERROR("ai-commit-message-get-diff-error"),

    /**
     * 上报生成出错
     */
    AI_COMMIT_MESSAGE_GENERATE_ERROR("ai-commit-message-generate-error"),

    ;

    private final String value;

    CommitReportEvents(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Returns the wire value rather than the constant name, so AI_COMMIT_MESSAGE_GENERATE
        // converts to ai-commit-message-generate wherever the enum is turned into a string.
        return this.value;
    }
}
