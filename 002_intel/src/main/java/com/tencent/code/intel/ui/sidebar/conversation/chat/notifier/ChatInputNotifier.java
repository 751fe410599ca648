/*
 * Declares a message-bus topic for chat input events: focus gained or lost, submission with the
 * text area and file selection list, size changes, and text edits.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.util.messages.Topic;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatFileSelectionList;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatTextarea;

import java.awt.Dimension;

public interface ChatInputNotifier {
    public static final Topic<ChatInputNotifier> TOPIC = Topic.create("com.tencent.code.intel.chat.input.notifier", ChatInputNotifier.class);

    /**
     * Every method has an empty default, so a listener overrides only the events it needs and
     * silently ignores the rest.
     */
    default void focusGained() {
        // Default method
    }
    default void focusLost() {
        // Default method
    }

    default void onSubmit(ChatTextarea chatTextarea, ChatFileSelectionList chatFileSelectionList) {}
    default void onSizeChange(Dimension size) {}
    default void onTextChange(String text) {}

}
