/*
 * Declares a message-bus topic that tells listeners, as one boolean, whether chat should now be
 * enabled or disabled.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.util.messages.Topic;

public interface ChatStatusNotifier {

    public static final Topic<ChatStatusNotifier> TOPIC = Topic.create("com.tencent.code.intel.chat.status.notifier", ChatStatusNotifier.class);

    public void onStatusChange(boolean enable);
}
