/*
 * Declares a message-bus topic signalling that the active editor file changed, without passing
 * which file it is.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.util.messages.Topic;

public interface EditorFileTabNotify {

    public static final Topic<EditorFileTabNotify> TOPIC = Topic.create("com.tencent.code.intel.editor.file.tab.changed", EditorFileTabNotify.class);

    public void activeFileChanged();
}
