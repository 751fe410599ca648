/*
 * Declares a message-bus topic asking listeners to open the tool window, with no data passed.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.util.messages.Topic;

public interface ToolWindowNotifier {
    public static final Topic<ToolWindowNotifier> TOPIC = Topic.create("com.tencent.code.intel.ToolWindow.open", ToolWindowNotifier.class);

    public void onOpenToolWindow();
}
