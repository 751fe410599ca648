/*
 * A piece of a chat answer in the chat-completions form: the choices, each with its message.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

import com.tencent.code.intel.bean.item.ChatMessage;

import java.util.List;

import lombok.Data;

@Data
public class ChatCompletionChunk {
    private List<Choice> choices;

    @Data
    public static class Choice {
        private ChatMessage message;
    }
}
