/*
 * Reports that the user switched inline completion off (disabled true) or on.
 */
package com.tencent.code.intel.bean.request.Rpc;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.util.JsonRpcUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Builds the report of the completion switch: the factory wraps the new state in Params, takes an
 * id so the reply can be paired, and keeps the default 60000 ms timeout.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class CompletionToggleRpcRequest extends BaseRequest {
    private Params params;

    public CompletionToggleRpcRequest(Project project) {
        super(null, project);
    }

    /**
     * Pass the state after the switch: turning completion off gives disabled true, turning it back
     * on gives false.
     */
    public static CompletionToggleRpcRequest getCompletionToggleRpcRequest(Project project, boolean disabled) {
        CompletionToggleRpcRequest request = new CompletionToggleRpcRequest(project);
        request.setParams(new Params(disabled));
        request.setId(JsonRpcUtils.getUniqueId());
        return request;
    }

    @Override
    public String getMethod() {
        return LspMethods.GFCompletionToggleReport.toString();
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Params {
        /**
         * A primitive boolean, so a Params made with the no-args constructor and never set reports
         * false, which means completion on.
         */
        private boolean disabled;
    }
}
