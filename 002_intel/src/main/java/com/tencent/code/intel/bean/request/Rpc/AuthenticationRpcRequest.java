/*
 * Logs the user in on the language server, with a user name and token, and for cloud accounts with
 * the user id, nick name, enterprise and login domain.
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
 * Builds the login request in three ways: user and token only, a cloud account without a domain,
 * or a cloud account with one. All three end in create, which stores the Params and takes an id,
 * so each built request awaits a reply. The short form leaves userId, nickName, enterpriseId and
 * domain null.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class AuthenticationRpcRequest extends BaseRequest {
    private Params params;

    public AuthenticationRpcRequest(Project project) {
        super(null, project);
    }

    public static AuthenticationRpcRequest getAuthenticationRpcRequest(Project project, String user, String token) {
        Params params = new Params();
        params.setUser(user);
        params.setToken(token);
        return create(project, params);
    }

    public static AuthenticationRpcRequest getAuthenticationRpcRequest(Project project, String userId, String nickName, String user,
                                                                       String enterpriseId, String token) {
        // Delegates with a null domain, so this form and the seven-argument one differ only in
        // that field.
        return getAuthenticationRpcRequest(project, userId, nickName, user, enterpriseId, token, null);
    }

    public static AuthenticationRpcRequest getAuthenticationRpcRequest(Project project, String userId, String nickName, String user,
                                                                       String enterpriseId, String token, String domain) {
        // The all-args constructor follows the field order user, token, userId, nickName,
        // enterpriseId, domain, not the order of this method's parameters; since all six are
        // Strings, reordering the fields of Params would swap values without a compile error.
        Params params = new Params(user, token, userId, nickName, enterpriseId, domain);
        return create(project, params);
    }

    /**
     * The one place that sets the id, so every factory result has one; the public constructor
     * alone leaves params and id null.
     */
    private static AuthenticationRpcRequest create(Project project, Params params) {
        AuthenticationRpcRequest request = new AuthenticationRpcRequest(project);
        request.setParams(params);
        request.setId(JsonRpcUtils.getUniqueId());
        return request;
    }

    @Override
    public String getMethod() {
        return LspMethods.GFAuthentication.toString();
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Params {
        private String user;
        private String token;
        private String userId;
        private String nickName;
        private String enterpriseId;
        private String domain;
    }
}
