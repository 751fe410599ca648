/*
 * Sends the user's rating of a chat answer with the question and the answer it rates.
 */
package com.tencent.code.intel.bean.request.Rpc;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.util.JsonRpcUtils;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@Data
public class RateAssistantRpcRequest extends BaseRequest {
    private Params params;

    public RateAssistantRpcRequest(Project project) {
        super(null, project);
    }

    /**
     * Takes a Params the caller has filled through setters, as Params has no all-arguments
     * constructor, and adds only a fresh id.
     */
    public static RateAssistantRpcRequest getAssistantRpcRequest(Project project, Params params) {
        RateAssistantRpcRequest request = new RateAssistantRpcRequest(project);
        request.setParams(params);
        request.setId(JsonRpcUtils.getUniqueId());
        return request;
    }

    @Override
    public String getMethod() {
        return LspMethods.GFRateAssistant.toString();
    }

    @NoArgsConstructor
    @Data
    public static class Params {
        private String conversationId;
        private String messageId;
        /**
         * Boxed, so a rating with no score leaves it null rather than 0.
         */
        private Integer score;
        private String feedback;
        private List<String> labels;
        /**
         * The chat request parameters are reused as they are, so the rating carries the question
         * in the same shape it was sent in.
         */
        private ChatRpcRequest.Params request;
        /**
         * The answer being rated, as a ChatMessage.
         */
        private ChatMessage response;
    }
}
