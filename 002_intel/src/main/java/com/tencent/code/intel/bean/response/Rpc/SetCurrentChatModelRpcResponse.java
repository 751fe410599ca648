/*
 * Reads the chat models that the language server uses after they were set.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.product.Model;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;

import java.util.List;

import lombok.Data;

@SuppressWarnings("unused")
public class SetCurrentChatModelRpcResponse extends BaseResponse {

    /**
     * Parsed eagerly while the object is constructed, from the result left in place by the
     * superclass constructor.
     */
    private SetCurrentChatModelRpcResult chatModels = getChatModels();

    public SetCurrentChatModelRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

    public SetCurrentChatModelRpcResult getChatModels() {
        try {
            // The result must be a JSON object holding a models list, not a bare array. Otherwise
            // the cast to JSONObject fails, the failure is logged, and chatModels stays null.
            if (chatModels == null && getResult() != null) {
                chatModels = ((JSONObject) getResult()).toJavaObject(SetCurrentChatModelRpcResult.class);
            }
        } catch (Exception e) {
            LogManager.warn(SetCurrentChatModelRpcResponse.class, e.toString());
        }
        return chatModels;
    }

    @Data
    public static class SetCurrentChatModelRpcResult {
        /**
         * Models returned by the server; stays null when the key is absent.
         */
        private List<Model> models;
    }
}
