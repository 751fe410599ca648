/*
 * Builds a request that reports an ignore event on code review comments. The caller chooses its
 * method name. The static factory is the intended path: it builds the request, attaches the params
 * and assigns an id from JsonRpcUtils. getMethod then returns whatever method string was passed in
 * rather than a fixed one.
 */
package com.tencent.code.intel.bean.request.Rpc.cr;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.util.JsonRpcUtils;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class CodeReviewIgnoreRpcRequest extends BaseRequest {

    private Params params;

    private String lspMethod;

    public CodeReviewIgnoreRpcRequest(Project project,String method){
        super(null,project);
        lspMethod = method;
    }

    public static CodeReviewIgnoreRpcRequest getIgnoreRpcRequest(Params params, Project project,String method) {
        CodeReviewIgnoreRpcRequest codeReviewIgnoreRpcRequest = new CodeReviewIgnoreRpcRequest(project,method);
        codeReviewIgnoreRpcRequest.setParams(params);
        codeReviewIgnoreRpcRequest.setId(JsonRpcUtils.getUniqueId());
        return codeReviewIgnoreRpcRequest;
    }

    @Override
    public String getMethod() {
        return lspMethod;
    }
    @Data
    public static class Params{

        private String eventType;

        private int level;

        private int aiNoteId;

        private String aiNoteModel;

        /**
         * Every new Params starts with platform set to "jetbrains". level and aiNoteId are ints,
         * so unset ones stay 0 rather than null.
         */
        private String platform = "jetbrains";
    }

    /**
     * These strings are the values meant for Params.eventType.
     */
    public static class EventType {
        public static final String IGNORE_REVIEW = "ignore-code-review";
        public static final String IGNORE_FILE_REVIEW = "ignore-current-file-code-review";

        /**
         * 忽略全部评审意见，通过CR面板触发
         */
        public static final String IGNORE_ALL_REVIEW = "chat-webview-code-review-panel-ignore-all-comments";
    }
}
