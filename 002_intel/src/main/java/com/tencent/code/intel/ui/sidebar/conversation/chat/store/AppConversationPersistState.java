/*
 * Holds chat conversation history as an application-level persisted service under the state name
 * CopilotChatHistory in CopilotChatHistory.xml. Each public method takes the instance lock and
 * hands the work to a HistoryConversation, which it creates on demand.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.store;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service
@State(name = "CopilotChatHistory",
    storages = {@Storage("CopilotChatHistory.xml")})

public final class AppConversationPersistState implements PersistentStateComponent<HistoryConversation> {

    // Stays null until loadState or noStateLoaded runs, so every method checks for null first.
    private HistoryConversation history;

    public static AppConversationPersistState getInstance() {
        return ApplicationManager.getApplication().getService(AppConversationPersistState.class);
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
        // Creates the history lazily, so adding works even before any state is loaded.
        if (this.history == null) {
            this.history = new HistoryConversation();
        }
        this.history.add(conversation);
    }

    public synchronized List<Conversation> getAll() {
        // When a history exists this returns its live list, so changes made by the caller are
        // saved. The empty list for a null history is new each time and is never kept.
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
