/*
 * Declares a message-bus topic whose listeners receive an editor and reset the status of the apply
 * buttons for code text in it.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.openapi.editor.Editor;
import com.intellij.util.messages.Topic;

public interface ApplyDiffNotifier {
    public static final Topic<ApplyDiffNotifier> TOPIC = Topic.create("com.tencent.code.intel.chat.code.apply.diff.notifier", ApplyDiffNotifier.class);

    public void resetCodeTextApplyBntsStatus(Editor editor);
}
