/*
 * Declares a message-bus topic asking listeners to open the chat, with no arguments passed.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.util.messages.Topic;

public interface OpenChatNotifier {
    public static final Topic<OpenChatNotifier> TOPIC = Topic.create("com.tencent.code.intel.chat.open", OpenChatNotifier.class);

    public void onOpenChat();
}
