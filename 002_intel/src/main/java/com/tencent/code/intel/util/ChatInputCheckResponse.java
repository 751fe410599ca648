/*
 * Answer of the chat input check: code 0 means success, and data tells whether the input is meant
 * for the inline chat.
 */
package com.tencent.code.intel.util;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
class ChatInputCheckResponse {

    private int code;

    private Result data;

    @Data
    public static class Result {

        @JSONField(name = "is_inline_chat")
        private Boolean isInlineChat;
    }
}
