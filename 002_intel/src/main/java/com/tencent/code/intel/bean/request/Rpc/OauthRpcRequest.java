/*
 * Logs in through the browser; with saved tokens the language server checks or refreshes them
 * instead of opening the browser.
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
public class OauthRpcRequest extends BaseRequest {
    private Params params;

    public OauthRpcRequest(Project project) {
        super(null, project);
    }

    public static OauthRpcRequest getOauthRpcRequest(Project project, String user, String token, String refreshToken) {
        OauthRpcRequest request = new OauthRpcRequest(project);
        request.setParams(new Params(user, token, refreshToken));
        request.setId(JsonRpcUtils.getUniqueId());
        // The user logs in in the browser meanwhile.
        request.setTimeout(5 * 60 * 1000);
        return request;
    }

    @Override
    public String getMethod() {
        return LspMethods.GFPKCEOAuth.toString();
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Params {
        private String user;
        private String token;
        private String refreshToken;
    }
}
