/*
 * Wraps a code review interaction event, such as opening a result file or viewing a comment's
 * details, as a request whose method name comes from the caller. Unlike the ignore request, the
 * constructor itself stores the params, and the factory only adds an id from JsonRpcUtils. The
 * EventType constants supply values for Params.eventType.
 */
package com.tencent.code.intel.bean.request.Rpc.cr;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.util.JsonRpcUtils;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CodeReviewInteractionRpcRequest extends BaseRequest {

    private Params params;

    private String lspMethod;

    public CodeReviewInteractionRpcRequest(Project project,String method,Params params1){
        super(null,project);
        lspMethod = method;
        params = params1;
    }

    public static CodeReviewInteractionRpcRequest getInteractionRpcRequest(Params params, Project project, String method) {
        CodeReviewInteractionRpcRequest interactionRpcRequest = new CodeReviewInteractionRpcRequest(project,method,params);
        interactionRpcRequest.setId(JsonRpcUtils.getUniqueId());
        return interactionRpcRequest;
    }

    @Override
    public String getMethod() {
        // Returns the name given at construction, so one class can be sent under different
        // methods, and it is null if null was passed.
        return lspMethod;
    }

    @Data
    public static class Params{

        private String eventType;

        /**
         * aiNoteId and level are Strings here, so unset values are null, unlike the int fields in
         * the ignore request's Params.
         */
        private String aiNoteId;

        private String aiNoteModel;

        private String level;

        private String platform = "jetbrains";
    }

    public static class EventType {
        public static final String RESULT_FILE_OPENED = "chat-code-review-result-file-opened";

        public static final String OPEN_CR_PANEL = "chat-code-review-open-cr-panel";

        public static final String VIEW_DETAIL_HOVER = "code-review-view-detail-by-hover";

        /**
         * 查看代码评审详情-通过点击list面板
         */
        public static final String VIEW_DETAIL_BY_LIST = "chat-webview-code-review-panel-list-click";

        /**
         * 查看代码评审详情-通过点击tab卡片
         */
        public static final String VIEW_DETAIL_BY_TAB_CLICK = "chat-webview-code-review-panel-tab-click";
    }
}
