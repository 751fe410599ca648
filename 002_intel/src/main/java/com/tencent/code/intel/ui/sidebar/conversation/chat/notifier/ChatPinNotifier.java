/*
 * Declares a message-bus topic that asks listeners to pin a given answer component to the top of
 * the chat view.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.util.messages.Topic;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.AnswerComponent;

public interface ChatPinNotifier {
    public static final Topic<ChatPinNotifier> TOPIC = Topic.create("com.tencent.code.intel.chat.pin", ChatPinNotifier.class);

    public void pinAnswerTop(AnswerComponent answerComponent);
}
