/*
 * Holds one project's chat conversation history as a persisted service under the state name
 * CopilotChatHistory in CopilotChatHistory.xml. getInstance looks up the service on the given
 * project, and each public method takes the instance lock and hands the work to a
 * HistoryConversation.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.store;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service
@State(name = "CopilotChatHistory",
    storages = {@Storage("CopilotChatHistory.xml")})

public final class ConversationPersistState implements PersistentStateComponent<HistoryConversation> {

    // Is null before state is loaded, so each method checks for null before using it.
    private HistoryConversation history;

    public static ConversationPersistState getInstance(Project project) {
        return project.getService(ConversationPersistState.class);
    }

    @Nullable
    @Override
    public synchronized HistoryConversation getState() {
        return history;
    }

    public synchronized void noStateLoaded() {
        this.history = new HistoryConversation();
    }

    @Override
    public synchronized void loadState(@NotNull HistoryConversation state) {
        this.history = state;
    }

    public synchronized void add(Conversation conversation) {
        // Creates the history on the first add before state is loaded, which keeps add from
        // failing on null.
        if (this.history == null) {
            this.history = new HistoryConversation();
        }
        this.history.add(conversation);
    }

    public synchronized List<Conversation> getAll() {
        // When a history exists this returns its live list rather than a copy; for a null history
        // it returns a new empty list that is not kept.
        return this.history != null ? this.history.getConversations() : new ArrayList<>();
    }

    public synchronized void remove(Conversation conversation) {
        if (this.history != null) {
            this.history.remove(conversation);
        }
    }

    public synchronized void update(Conversation conversation) {
        if (this.history != null) {
            this.history.update(conversation);
        }
    }

    public synchronized void removeAll() {
        // Replaces the history with an empty one, so getState returns an empty state to be saved.
        this.history = new HistoryConversation();
    }

}
