/*
 * Completion message for a chat-completion fetch, carrying only a cost value in its nested
 * payload. The convenience constructor wraps that value so callers need not build the payload
 * themselves.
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
public class FetchChatCompletionDoneBean extends Message<FetchChatCompletionDoneBean.FetchChatCompletionDone> {
    public static final String COMMAND = "gongfeng/fetch-chat-completion$done";

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class FetchChatCompletionDone {
        private long cost;

    }

    /**
     * Builds the payload through its all-arguments constructor and hands it to the Message
     * constructor.
     */
    public FetchChatCompletionDoneBean(long cost) {
        super(new FetchChatCompletionDone(cost));
    }

    @Override
    public String getCommand() {
        return COMMAND;
    }
}
