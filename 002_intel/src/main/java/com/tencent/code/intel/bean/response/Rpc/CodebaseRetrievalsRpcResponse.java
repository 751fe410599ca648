/*
 * Parses the result object of a BaseResponse into a prompt context string and a list of
 * KnowledgeReference entries, at construction, and caches it.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeReference;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

@SuppressWarnings("unused")
public class CodebaseRetrievalsRpcResponse extends BaseResponse {

    /**
     * Named result, yet getResult() in the getter is the inherited accessor for the raw response
     * value, not this typed field; the initializer runs with this field still null, so parsing
     * happens here.
     */
    private CodebaseRetrievalsRpcResult result = getCodebaseRetrievalsRpcResult();

    public CodebaseRetrievalsRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

    public CodebaseRetrievalsRpcResult getCodebaseRetrievalsRpcResult() {
        try {
            if (result == null && getResult() != null) {
                // A result that is not a JSONObject throws ClassCastException, which is logged, so
                // null is returned.
                result = ((JSONObject) getResult()).toJavaObject(CodebaseRetrievalsRpcResult.class);
            }
        } catch (Exception e) {
            LogManager.warn(CodebaseRetrievalsRpcResponse.class, e.toString());
        }
        return result;
    }

    @EqualsAndHashCode(callSuper = true)
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class CodebaseRetrievalsRpcResult extends BaseBean {
        private String promptContext;
        private List<KnowledgeReference> references;
    }
}
