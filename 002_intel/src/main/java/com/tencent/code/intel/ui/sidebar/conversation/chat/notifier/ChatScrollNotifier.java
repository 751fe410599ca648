/*
 * Declares a message-bus topic that passes listeners a signed height by which to scroll the chat
 * panel; negative values scroll back.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.util.messages.Topic;

public interface ChatScrollNotifier {
    public static final Topic<ChatScrollNotifier> TOPIC = Topic.create("com.tencent.code.intel.chat.scroll", ChatScrollNotifier.class);

    public void scrollPanelHeight(int height);
}
