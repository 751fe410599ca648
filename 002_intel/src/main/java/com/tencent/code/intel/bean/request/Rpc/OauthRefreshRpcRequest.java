/*
 * Asks the language server to refresh the tokens of the browser login.
 */
package com.tencent.code.intel.bean.request.Rpc;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.util.JsonRpcUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class OauthRefreshRpcRequest extends BaseRequest {
    /**
     * The id is drawn in the constructor, so every new instance is ready to send; the request has
     * no params of its own.
     */
    public OauthRefreshRpcRequest(Project project) {
        super(null, project);
        setId(JsonRpcUtils.getUniqueId());
    }

    @Override
    public String getMethod() {
        // Named through the LspMethods constant rather than a literal string.
        return LspMethods.GFPKCERefreshToken.toString();
    }
}
