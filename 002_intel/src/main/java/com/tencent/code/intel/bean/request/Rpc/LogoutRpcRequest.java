/*
 * Logs the user out on the language server.
 */
package com.tencent.code.intel.bean.request.Rpc;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.util.JsonRpcUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Has no params field, so only the base fields and the method name from getMethod make up the
 * request.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class LogoutRpcRequest extends BaseRequest {
    public LogoutRpcRequest(Project project) {
        super(null, project);
    }

    /**
     * Each call draws a new id from JsonRpcUtils, so repeated logouts are distinct requests whose
     * replies can be told apart.
     */
    public static LogoutRpcRequest getLogoutRpcRequest(Project project) {
        LogoutRpcRequest request = new LogoutRpcRequest(project);
        request.setId(JsonRpcUtils.getUniqueId());
        return request;
    }

    @Override
    public String getMethod() {
        return LspMethods.GFLogout.toString();
    }
}
