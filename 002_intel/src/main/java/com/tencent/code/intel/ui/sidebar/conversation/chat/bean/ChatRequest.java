/*
 * A chat question on its way to the answer: the trigger data, whether the answer is streamed and
 * shown in the chat tool window, whether it replaces the last answer, and the callback that
 * receives the answer as it arrives.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

import com.intellij.openapi.project.Project;

import lombok.Data;

@Data
public class ChatRequest {
    private final ChatTriggerData data;
    private final boolean stream;
    private final Project project;
    private final boolean inChat;
    private final boolean resend;
    private final Callback callBack;
    private boolean switchDefaultModel;

    public interface Callback {
        void onCallBack(CallbackData callbackData);
    }

    /**
     * One event of the answer: a piece of text, the end, or an error with its code.
     */
    @Data
    public static class CallbackData {
        private final int code;
        private final String msg;
        private final ChatCallbackType type;
        private Consumer.Error error;
    }
}
