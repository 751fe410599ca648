/*
 * Points the language server at another service endpoint; null or empty goes back to the default
 * one.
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

@EqualsAndHashCode(callSuper = true)
@Data
public class SetRuntimeEndpointRpcRequest extends BaseRequest {
    private Params params;

    public SetRuntimeEndpointRpcRequest(Project project) {
        super(null, project);
    }

    /**
     * The endpoint is passed through untouched, with no trimming or checking, so the language
     * server sees exactly what the caller gave.
     */
    public static SetRuntimeEndpointRpcRequest getSetRuntimeEndpointRpcRequest(Project project, String endpoint) {
        SetRuntimeEndpointRpcRequest request = new SetRuntimeEndpointRpcRequest(project);
        request.setParams(new Params(endpoint));
        request.setId(JsonRpcUtils.getUniqueId());
        return request;
    }

    @Override
    public String getMethod() {
        return LspMethods.GFSetRuntimeEndpoint.toString();
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Params {
        /**
         * The only param; a null endpoint still produces a Params object rather than a missing
         * one.
         */
        private String endpoint;
    }
}
