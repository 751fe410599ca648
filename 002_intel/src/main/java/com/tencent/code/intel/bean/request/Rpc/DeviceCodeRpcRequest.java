/*
 * Asks the language server for a device code and the page where the user confirms it; force asks
 * for a new code.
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
 * Equality includes the fields of BaseRequest as well as params, so two requests with the same
 * force flag still differ by their ids.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class DeviceCodeRpcRequest extends BaseRequest {
    private Params params;

    public DeviceCodeRpcRequest(Project project) {
        super(null, project);
    }

    /**
     * Sets the params and a fresh id from JsonRpcUtils, so each call yields a distinct request
     * that its reply can be matched to by id.
     */
    public static DeviceCodeRpcRequest getDeviceCodeRpcRequest(boolean force, Project project) {
        DeviceCodeRpcRequest request = new DeviceCodeRpcRequest(project);
        request.setParams(new Params(force));
        request.setId(JsonRpcUtils.getUniqueId());
        return request;
    }

    @Override
    public String getMethod() {
        return LspMethods.GFDeviceCode.toString();
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Params {
        /**
         * Kept as a primitive, so a Params made with the no-argument constructor sends false.
         */
        private boolean force;
    }
}
