/*
 * Wraps a generic RPC response and maps its JSON result to a KnowledgeBaseListRpcResult holding a
 * list of KnowledgeBase items. The constructor calls getKnowledgeBases once to fill the cached
 * field, and later calls return that cache. A missing result or one of the wrong type yields null
 * rather than an empty list.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.annotation.JSONField;
import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeBase;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

public class KnowledgeBaseListRpcResponse extends BaseResponse {
    /**
     * This private field is separate from the raw object that the inherited getResult returns,
     * which stays untouched.
     */
    private KnowledgeBaseListRpcResult result;

    public KnowledgeBaseListRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
        this.result = getKnowledgeBases();
    }

    public KnowledgeBaseListRpcResult getKnowledgeBases() {
        try {
            if (result == null) {
                if (getResult() != null) {
                    // An object such as {"knowledge_bases": [...]} becomes one list; any other
                    // shape or type is caught and logged.
                    result = ((JSONObject) getResult()).toJavaObject(KnowledgeBaseListRpcResult.class);
                }
            }
        } catch (Exception e) {
            LogManager.warn(KnowledgeBaseListRpcResponse.class, e.toString());
        }
        return result;
    }

    @EqualsAndHashCode(callSuper = true)
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class KnowledgeBaseListRpcResult extends BaseBean {
        /**
         * The JSON key "knowledge_bases" maps to this field; without the annotation the snake_case
         * key would not bind.
         */
        @JSONField(name = "knowledge_bases")
        private List<KnowledgeBase> knowledgeBaseList;
    }
}
