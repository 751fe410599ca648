/*
 * Declares a message-bus topic that asks chat-history listeners to refresh their list, with no
 * data passed.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.util.messages.Topic;

public interface ChatHistoryNotifier {
    public static final Topic<ChatHistoryNotifier> TOPIC = Topic.create("com.tencent.code.intel.chat.history.notifier", ChatHistoryNotifier.class);

    public void refreshList();
}
