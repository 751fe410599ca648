/*
 * Builds an outgoing RPC request whose method name is chosen when the request is built, not fixed
 * by the class. Its Params extend the shared report fields with languages, file size, comment
 * count and file list. Callers go through getTriggerRpcRequest, which sets params and id, and the
 * two enums map string codes for event type and trigger channel.
 */
package com.tencent.code.intel.bean.request.Rpc.cr;

import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.util.JsonRpcUtils;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class CodeReviewTriggerResultRpcRequest extends BaseRequest {

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Params extends BaseReviewCommitReportParams{

        private List<String> languages;

        private long fileSize;

        private int commentsCount;

        private List<String> files;
    }

    private Params params;

    private String lspMethod;

    private CodeReviewTriggerResultRpcRequest(String lspMethod){
        super();
        this.lspMethod = lspMethod;
    }

    /**
     * lspMethod is stored as given and later returned by getMethod, so a null or misspelled name
     * is sent unchanged.
     */
    public static CodeReviewTriggerResultRpcRequest getTriggerRpcRequest(Params params,String lspMethod){
        CodeReviewTriggerResultRpcRequest triggerRpcRequest = new CodeReviewTriggerResultRpcRequest(lspMethod);
        triggerRpcRequest.setParams(params);
        triggerRpcRequest.setId(JsonRpcUtils.getUniqueId());
        return triggerRpcRequest;
    }

    /**
     * Returns the per-instance value, so the same class can be sent under whatever method name the
     * caller passed in.
     */
    @Override
    public String getMethod() {
        return this.lspMethod;
    }

    public enum EventType {
        CodeReviewCanceled("code-review-canceled"),
        CodeReviewFailed("code-review-failed"),
        CodeReviewExpectedError("code-review-expected-error"),
        CodeReviewCommentsInfo("code-review-comments-info");

        private final String value;

        EventType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Scans in declaration order for an exact, case-sensitive match, so "code-review-failed"
         * gives CodeReviewFailed, while null or an unknown code throws IllegalArgumentException.
         */
        public static EventType fromValue(String value) {
            for (EventType eventType : values()) {
                if (eventType.getValue().equals(value)) {
                    return eventType;
                }
            }
            throw new IllegalArgumentException("No matching EventType for value: " + value);
        }
    }

    @AllArgsConstructor
    public enum TriggerChannel {
        CONTEXT_MENU("context-menu"),
        CODE_ACTION("code-action"),
        CODE_LENS("code-lens"),
        DIFF_EDITOR_TITLE("diff-editor-title"),
        EDITOR_TITLE("editor-title"),
        SCM_RESOURCE_GROUP("scm-resource-group"),
        TAB_EDITOR("tab-editor"),
        TAB_FILES("tab-files"),
        TAB_DIFF("tab-diff"),
        CHAT("chat");

        @Getter
        private final String value;

        /**
         * Same exact match as EventType.fromValue: "tab-diff" yields TAB_DIFF, and anything
         * unmatched, including null, throws.
         */
        public static TriggerChannel fromValue(String value) {
            for (TriggerChannel channel : values()) {
                if (channel.getValue().equals(value)) {
                    return channel;
                }
            }
            throw new IllegalArgumentException("No matching CodeReviewChannel for value: " + value);
        }

        /**
         * True only for the three TAB_ constants; null and every other channel give false, because
         * equals is called on the constant.
         */
        public static boolean isTabChannel(TriggerChannel triggerChannel) {
            return TAB_EDITOR.equals(triggerChannel) || TAB_FILES.equals(triggerChannel) || TAB_DIFF.equals(triggerChannel);
        }
    }
}
