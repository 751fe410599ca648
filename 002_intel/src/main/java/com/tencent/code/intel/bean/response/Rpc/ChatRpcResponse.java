/*
 * Parses a BaseResponse result into a ChatBean of ChatMessageLsp choices at construction, and
 * decodes error data into a NetworkErrorBean only when asked.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.bean.item.ChatMessageLsp;
import com.tencent.code.intel.bean.item.NetworkErrorBean;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

@SuppressWarnings("unused")
public class ChatRpcResponse extends BaseResponse {
    /**
     * Evaluated after super(baseResponse) returns, so the result is parsed once during
     * construction; a null or non-object result leaves it null and the getter retries.
     */
    private ChatBean chatBean = getChatBean();
    /**
     * Has no initializer, unlike chatBean, so it stays null until getErrorData is first called.
     */
    private NetworkErrorBean errorData;

    public ChatRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

    public ChatBean getChatBean() {
        try {
            if (chatBean == null && getResult() != null) {
                chatBean = ((JSONObject) getResult()).toJavaObject(ChatBean.class);
            }
        } catch (Exception e) {
            LogManager.warn(ChatRpcResponse.class, e.toString());
        }
        return chatBean;
    }

    @EqualsAndHashCode(callSuper = true)
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ChatBean extends BaseBean {
        private List<ChatMessageLsp> choices;
    }

    public NetworkErrorBean getErrorData() {
        if (errorData == null && getError() != null && getError().getData() != null) {
            try {
                // Any decoding failure, such as error data that is not a JSONObject, is ignored
                // and the next call retries.
                errorData = ((JSONObject) getError().getData()).toJavaObject(NetworkErrorBean.class);
            } catch (Exception ignored) {
            }
        }
        return errorData;
    }
}
