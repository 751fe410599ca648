/*
 * Reads the user and tokens the language server keeps, and stores the ones sent when they are not
 * empty.
 */
package com.tencent.code.intel.bean.request.Rpc;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.bean.response.Rpc.ConfigRpcResponse;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.util.JsonRpcUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Builds the config request with the same Config type that ConfigRpcResponse returns, so what was
 * read can be sent back as params after some of its fields were changed.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class ConfigRpcRequest extends BaseRequest {
    private ConfigRpcResponse.Config params;

    public ConfigRpcRequest(Project project) {
        super(null, project);
    }

    /**
     * The config is stored by reference, as a Lombok setter only assigns it, so changing it before
     * the request is written changes what is sent; the id comes from JsonRpcUtils.getUniqueId and
     * the default timeout stays.
     */
    public static ConfigRpcRequest getConfigRpcRequest(ConfigRpcResponse.Config config, Project project) {
        ConfigRpcRequest request = new ConfigRpcRequest(project);
        request.setParams(config);
        request.setId(JsonRpcUtils.getUniqueId());
        return request;
    }

    @Override
    public String getMethod() {
        return LspMethods.GFConfig.toString();
    }
}
