/*
 * Sends the user's feedback on one completion: good or bad, the reasons and the completion itself.
 */
package com.tencent.code.intel.bean.request.Rpc;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.util.JsonRpcUtils;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Unlike the factories that build their own params, this one takes a Params the caller has already
 * filled through setters, since Params has no all-arguments constructor.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class FeedbackRpcRequest extends BaseRequest {
    private Params params;

    public FeedbackRpcRequest(Project project) {
        super(null, project);
    }

    /**
     * The given params object is stored by reference through the Lombok setter, so changing it
     * after this call changes what is sent.
     */
    public static FeedbackRpcRequest getFeedbackRpcRequest(Params params, Project project) {
        FeedbackRpcRequest request = new FeedbackRpcRequest(project);
        request.setParams(params);
        request.setId(JsonRpcUtils.getUniqueId());
        return request;
    }

    @Override
    public String getMethod() {
        return LspMethods.GFFeedback.toString();
    }

    @NoArgsConstructor
    @Data
    public static class Params {
        private String uri;
        /**
         * A list, so one piece of feedback can carry several reasons at once.
         */
        private List<String> type;
        private String description;
        private String expectInfo;
        private String snippet;
        private String modelId;
        private Position position;
        private String completionId;
        private String prompt;
        private String languageId;
        /**
         * The completion is identified here by both completionId and requestId, each filled by the
         * caller.
         */
        private String requestId;
        private String quality;
    }
}
