/*
 * Message-bus topic interface: publishers call refresh with a project, or call clear, and
 * subscribers react to review comment changes.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;

import org.jetbrains.annotations.Nullable;

/**
 * CodeReviewComment更新通知
 */
public interface CodeReviewCommentUpdateNotifier {
    // 定义一个Topic
    Topic<CodeReviewCommentUpdateNotifier> TOPIC = Topic.create("com.tencent.code.intel.code.review.update.notifier", CodeReviewCommentUpdateNotifier.class);

    void refresh(@Nullable Project project);

    /**
     * Optional hook, so subscribers that ignore clearing need not override it.
     */
    default void clear() {
    }
}
