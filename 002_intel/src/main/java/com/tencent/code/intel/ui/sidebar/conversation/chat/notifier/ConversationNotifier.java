/*
 * Declares a message-bus topic announcing that a new conversation has started, with no data passed
 * to listeners.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.util.messages.Topic;

public interface ConversationNotifier {
    public static final Topic<ConversationNotifier> TOPIC = Topic.create("com.tencent.code.intel.conversation.new", ConversationNotifier.class);
    public void onNewConversation();
}
