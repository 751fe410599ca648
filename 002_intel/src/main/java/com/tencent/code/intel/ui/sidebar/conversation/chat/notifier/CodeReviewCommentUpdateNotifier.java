/*
 * Declares a message-bus topic asking listeners to refresh code review comments; the project
 * argument is nullable, so every listener must handle a missing project.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;

import org.jetbrains.annotations.Nullable;

public interface CodeReviewCommentUpdateNotifier {
    public static final Topic<CodeReviewCommentUpdateNotifier> TOPIC = Topic.create("com.tencent.code.intel.code.review.update.notifier", CodeReviewCommentUpdateNotifier.class);
    public void refresh(@Nullable Project project);
}
