/*
 * Failure message for a chat-completion fetch, carrying an error text, a cost and a cancellation
 * flag. The constructor packs the three values into the nested payload.
 */
package com.tencent.code.intel.ui.sidebar.conversation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@ToString
@NoArgsConstructor
public class FetchChatCompletionFailBean extends Message<FetchChatCompletionFailBean.FetchChatCompletionFail> {
    public static final String COMMAND = "gongfeng/fetch-chat-completion-fail";

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class FetchChatCompletionFail {
        private String error;
        private long cost;
        /**
         * For a boolean field named with an is prefix, Lombok generates isCanceled() and
         * setCanceled() rather than isIsCanceled().
         */
        private boolean isCanceled;

    }

    /**
     * Arguments go to the payload's all-arguments constructor in field declaration order: error,
     * cost, isCanceled.
     */
    public FetchChatCompletionFailBean(String error, long cost, boolean isCanceled) {
        super(new FetchChatCompletionFail(error, cost, isCanceled));
    }

    @Override
    public String getCommand() {
        return COMMAND;
    }
}
