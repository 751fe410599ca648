/*
 * Reports a click of the user in the chat or on a menu, by its operation name.
 */
package com.tencent.code.intel.bean.request.Rpc;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.util.JsonRpcUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Builds a click report whose method name the caller chooses: the constructor stores it in
 * lspMethod, which getMethod returns, and sets an id so a reply is awaited.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class ChatClickReportRpcRequest extends BaseRequest {
    private Params params;

    /**
     * Not checked against LspMethods; a null or unknown name is returned by getMethod as it is.
     */
    private String lspMethod;

    public ChatClickReportRpcRequest(Project project, String lspMethod, Params params) {
        super(null, project);
        this.lspMethod = lspMethod;
        this.params = params;
        setId(JsonRpcUtils.getUniqueId());
    }

    @Override
    public String getMethod() {
        return lspMethod;
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Params {
        private String conversationId;
        private String messageId;
        private String operation;
    }
}
