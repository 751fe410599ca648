/*
 * Declares a message-bus topic that hands a panel, named as a stop button, to listeners that apply
 * code.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.ui.components.JBPanel;
import com.intellij.util.messages.Topic;

public interface ApplyNotifier {
    public static final Topic<ApplyNotifier> TOPIC = Topic.create("com.tencent.code.intel.chat.code.apply.notifier", ApplyNotifier.class);

    public void applyCode(JBPanel stopbtn);
}
