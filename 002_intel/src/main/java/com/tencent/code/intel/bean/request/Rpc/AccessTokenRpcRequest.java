/*
 * Asks the language server for the token that the user grants to a device code; the server polls
 * until the user confirmed, the code expired or the request is cancelled.
 */
package com.tencent.code.intel.bean.request.Rpc;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.bean.response.Rpc.DeviceCodeRpcResponse;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.util.JsonRpcUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class AccessTokenRpcRequest extends BaseRequest {
    private DeviceCodeRpcResponse.DeviceCode params;

    public AccessTokenRpcRequest(Project project) {
        super(null, project);
    }

    public static AccessTokenRpcRequest getAccessTokenRpcRequest(Project project, DeviceCodeRpcResponse.DeviceCode deviceCode) {
        AccessTokenRpcRequest request = new AccessTokenRpcRequest(project);
        request.setParams(deviceCode);
        request.setId(JsonRpcUtils.getUniqueId());
        // The user has five minutes to confirm the code in the browser.
        request.setTimeout(5 * 60 * 1000);
        return request;
    }

    @Override
    public String getMethod() {
        return LspMethods.GFAccessToken.toString();
    }
}
