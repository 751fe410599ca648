/*
 * Declares a message-bus topic that passes listeners an integer height by which to adjust
 * scrolling.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.util.messages.Topic;

public interface ScrollAdjustmentNotifier {

    public static final Topic<ScrollAdjustmentNotifier> TOPIC = Topic.create("com.tencent.code.intel.chat.followup.notifier", ScrollAdjustmentNotifier.class);

    public void scroll(int height);

}
