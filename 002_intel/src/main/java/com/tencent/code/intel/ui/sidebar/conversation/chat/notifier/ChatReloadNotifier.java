/*
 * Declares a message-bus topic for rebuilding the chat view from a Conversation, either as a whole
 * or only its header, depending on which method is published.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.util.messages.Topic;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;

public interface ChatReloadNotifier {
    public static final Topic<ChatReloadNotifier> TOPIC = Topic.create("com.tencent.code.intel.chat.reload.notifier", ChatReloadNotifier.class);

    public void reloadFromConversation(Conversation conversation);

    public void reloadHeader(Conversation conversation);
}
