/*
 * Declares a message-bus topic that tells listeners, as one boolean, whether the chat model
 * configuration passed validation.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.util.messages.Topic;

public interface ChatModelConfigNotifier {
    public static final Topic<ChatModelConfigNotifier> TOPIC = Topic.create("com.tencent.code.intel.chat.model.config.notifier", ChatModelConfigNotifier.class);

    public void validate(boolean pass);
}
