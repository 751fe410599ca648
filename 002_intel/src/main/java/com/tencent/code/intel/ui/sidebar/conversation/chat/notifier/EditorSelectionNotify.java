/*
 * Declares a message-bus topic through which an editor selection, packed as an EditorFileInfo, is
 * passed to listeners to add.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.util.messages.Topic;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;

public interface EditorSelectionNotify {

    public static final Topic<EditorSelectionNotify> TOPIC = Topic.create("com.tencent.code.intel.editor.selection.changed", EditorSelectionNotify.class);

    public void addSelection(EditorFileInfo fileInfo);
}
