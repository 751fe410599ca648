/*
 * Wraps a generic RPC response and maps its JSON result into a list of KnowledgeReference items
 * plus a map of string keys to reference lists. Parsing runs once in the constructor through the
 * lazy getter, and the parsed bean is cached in a private field. Failures are logged, and callers
 * then get null.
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
import java.util.Map;

public class KnowledgeBaseRetrievalsRpcResponse extends BaseResponse {
    private KnowledgeBaseRetrievalsRpcResult result;

    public KnowledgeBaseRetrievalsRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
        this.result = getKnowledgeBaseRetrievals();
    }

    public KnowledgeBaseRetrievalsRpcResult getKnowledgeBaseRetrievals() {
        try {
            if (result == null) {
                if (getResult() != null) {
                    // The cast requires a JSONObject. An array or scalar result throws, the catch
                    // logs it, and result stays null until a later call retries.
                    result = ((JSONObject) getResult()).toJavaObject(KnowledgeBaseRetrievalsRpcResult.class);
                }
            }
        } catch (Exception e) {
            LogManager.warn(KnowledgeBaseRetrievalsRpcResponse.class, e.toString());
        }
        return result;
    }

    @EqualsAndHashCode(callSuper = true)
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class KnowledgeBaseRetrievalsRpcResult extends BaseBean {
        private List<KnowledgeReference> items;
        /**
         * A JSON object whose values are arrays binds here, for example {"a": [ref1, ref2]}
         * becomes key "a" with two references.
         */
        private Map<String, List<KnowledgeReference>> maps;

    }
}
