/*
 * Asks the language server whether a newer plugin version exists.
 */
package com.tencent.code.intel.bean.request.Rpc;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.util.JsonRpcUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Builds the update check, a request with no params field at all; the factory only adds an id from
 * JsonRpcUtils.getUniqueId so the server's answer can be paired with it, and the default 60000 ms
 * timeout stays.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class CheckUpdateRpcRequest extends BaseRequest {
    /**
     * Used alone it leaves id null; getCheckUpdateRpcRequest is the path that gives the request an
     * id.
     */
    public CheckUpdateRpcRequest(Project project) {
        super(null, project);
    }

    public static CheckUpdateRpcRequest getCheckUpdateRpcRequest(Project project) {
        CheckUpdateRpcRequest request = new CheckUpdateRpcRequest(project);
        request.setId(JsonRpcUtils.getUniqueId());
        return request;
    }

    @Override
    public String getMethod() {
        return LspMethods.GFCheckUpdate.toString();
    }
}
