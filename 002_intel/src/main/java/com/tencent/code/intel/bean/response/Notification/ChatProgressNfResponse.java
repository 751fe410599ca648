/*
 * Reads one streamed piece of a chat answer: the token of the chat request and the message so far.
 */
package com.tencent.code.intel.bean.response.Notification;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.item.ChatMessageLsp;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;

import lombok.Data;

@SuppressWarnings("unused")
public class ChatProgressNfResponse extends BaseResponse {

    /**
     * Runs right after the BaseResponse copy constructor returns, when params is already set and
     * this field is still null, so the progress is parsed once at construction.
     */
    private ChatProgress chatProgress = getChatProgress();

    public ChatProgressNfResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

    /**
     * Parses params only while nothing is cached; if params is not a JSONObject or does not
     * convert, the warning is logged and null comes back, and the next call tries again.
     */
    public ChatProgress getChatProgress() {
        try {
            if (chatProgress == null && getParams() != null) {
                chatProgress = ((JSONObject) getParams()).toJavaObject(ChatProgress.class);
            }
        } catch (Exception e) {
            LogManager.warn(ChatProgressNfResponse.class, e.toString());
        }
        return chatProgress;
    }

    @Data
    public static class ChatProgress {
        private String token;
        private ChatMessageLsp value;
    }
}
