/*
 * Exchanges the refresh token of a user for a new access token.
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
public class RefreshTokenRpcRequest extends BaseRequest {
    private Params params;

    public RefreshTokenRpcRequest(Project project) {
        super(null, project);
    }

    /**
     * Wraps the user and refresh token into Params and adds a fresh id; nothing here checks that
     * either value is present.
     */
    public static RefreshTokenRpcRequest getRefreshTokenRpcRequest(Project project, String user, String refreshToken) {
        RefreshTokenRpcRequest request = new RefreshTokenRpcRequest(project);
        // The all-arguments constructor takes user and then refreshToken, the field order of
        // Params; swapping those fields would swap the two strings sent.
        request.setParams(new Params(user, refreshToken));
        request.setId(JsonRpcUtils.getUniqueId());
        return request;
    }

    @Override
    public String getMethod() {
        // Sent under the GFRefreshToken constant of LspMethods.
        return LspMethods.GFRefreshToken.toString();
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Params {
        private String user;
        private String refreshToken;
    }
}
