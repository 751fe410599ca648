/*
 * Declares a message-bus topic through which the chat title bar's two actions reach listeners,
 * neither passing any arguments.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.util.messages.Topic;

public interface ChatTitleActionsNotifier {
    Topic<ChatTitleActionsNotifier> TOPIC = Topic.create("com.tencent.code.intel.chat.actions.notifier", ChatTitleActionsNotifier.class);

    /**
     * 清空当前会话
     */
    public void onClearConversation();

    /**
     * 添加新会话
     */
    public void onAddNewConversation();
}
