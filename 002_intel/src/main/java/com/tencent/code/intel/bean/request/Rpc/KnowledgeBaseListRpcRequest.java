/*
 * Asks the language server for the knowledge bases of an enterprise.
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
public class KnowledgeBaseListRpcRequest extends BaseRequest {
    /**
     * Carries only the enterprise id; a null id still gives a Params object, and the request is
     * built all the same.
     */
    private Params params;

    public KnowledgeBaseListRpcRequest(Project project) {
        super(null, project);
    }

    /**
     * Unlike most factories here, this one also sets a timeout on the request besides the params
     * and the unique id.
     */
    public static KnowledgeBaseListRpcRequest getKnowledgeBaseListRpcRequest(Project project, String enterpriseId) {
        KnowledgeBaseListRpcRequest request = new KnowledgeBaseListRpcRequest(project);
        request.setParams(new Params(enterpriseId));
        request.setId(JsonRpcUtils.getUniqueId());
        // The caller blocks on the answer for this long.
        request.setTimeout(10000);
        return request;
    }

    @Override
    public String getMethod() {
        // The method name sent to the language server comes from the LspMethods constant, not from
        // a literal string in this class.
        return LspMethods.GFKnowledgeBaseList.toString();
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Params {
        private String enterpriseId;
    }
}
