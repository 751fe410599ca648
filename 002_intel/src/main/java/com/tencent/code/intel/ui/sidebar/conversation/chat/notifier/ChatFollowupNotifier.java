/*
 * Declares a message-bus topic for follow-up suggestions: publishers either pass listeners a list
 * of Followup items to add, or ask them to clear all shown ones.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.util.messages.Topic;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Followup;

import java.util.List;

public interface ChatFollowupNotifier {

    public static final Topic<ChatFollowupNotifier> TOPIC = Topic.create("com.tencent.code.intel.chat.followup.notifier", ChatFollowupNotifier.class);

    public void addFollowups(List<Followup> followups);

    public void clearFollowups();
}
