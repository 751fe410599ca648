/*
 * Keeps one current Conversation per project service and routes every change to it through
 * ConversationPersistState, so the stored list and the active chat stay in step. submitChat builds
 * a Turn from a ChatRequest and hands it, with the current conversation, to a ConversationHandler
 * on a pooled thread. It returns the handler so the caller can cancel. newConversation,
 * getLastConversation, addConversation and setCurrConversation all replace the current
 * conversation, so a later addTurn goes to whichever one was set last. A static root span is
 * shared across all project instances.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBus;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Cancellable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ConversationNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.ConversationPersistState;
import com.tencent.code.intel.util.CollectionUtils;

import io.opentelemetry.api.trace.Span;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ConversationClient {



    /**
     * Returns the project-level service, so each project keeps its own current conversation while
     * the static rootSpan stays shared.
     */
    public static ConversationClient getInstance(Project project) {
        return project.getService(ConversationClient.class);
    }

    /**
     * Starts as a fresh conversation that is not yet stored; getLastConversation adds it to the
     * store only when the store is empty.
     */
    private Conversation currConversation = new Conversation();

    /**
     * Publishes onNewConversation synchronously on the project message bus; a null conversation
     * publishes nothing.
     */
    private void dispatchNewConversationEvt(Project project, Conversation conversation){
        if(conversation == null){
            return;
        }
        MessageBus messageBus = project.getMessageBus();
        ConversationNotifier notifier = messageBus.syncPublisher(ConversationNotifier.TOPIC);
        notifier.onNewConversation();
    }

    public Conversation newConversation(Project project) {
        // An empty previous conversation is dropped from the store rather than kept, so opening
        // several new chats in a row leaves no empty entries; a conversation with turns is saved
        // once more before it is replaced.
        if(currConversation!=null && CollectionUtils.isEmpty(currConversation.getTurns())){
            ConversationPersistState.getInstance(project).remove(currConversation);
        }
        else {
            ConversationPersistState.getInstance(project).update(currConversation);
        }
        currConversation = new Conversation();
        ConversationPersistState.getInstance(project).add(currConversation);
        // Listeners are told only when both chat-selection switches are on.
        if(ProductService.getInstance().isChatSelectionEnabled()
                && ProductService.getInstance().isChatSelectionAutoAddCurrentFileEnabled()) {
            dispatchNewConversationEvt(project,currConversation);
        }
        return currConversation;
    }

    public Cancellable submitChat(@NotNull ChatRequest request) {
        // This is the conversation's own turn list, so the removal below changes the conversation
        // directly.
        List<Turn> historyTurns = currConversation.getTurns();
        Turn turn = new Turn(request.getData().getMessageId(),
                request.getData().getAgent(), request.getData().getCommand(),
                request.getData().getInput(), request.getData().getConversationId(), request.getData().getChatSource(),null, request.getData().getCodeReferences());


        if (CollectionUtils.isNotEmpty(request.getData().getKnowledgeBases())) {
            turn.setKnowledgeBases(request.getData().getKnowledgeBases());
            turn.setKnowledgeReferences(request.getData().getKnowledgeReferences());
            turn.setKnowledgeReferenceMaps(request.getData().getKnowledgeReferenceMaps());
        }

        if (CollectionUtils.isNotEmpty(request.getData().getCodebaseReferences())) {
            turn.setCodebaseReferences(request.getData().getCodebaseReferences());
        }

        turn.setVariables(request.getData().getVariables());

        if (request.getData().getCodeReviewContext() != null && request.getData().getCodeReviewContext().getCodeReviewEditorContext() != null) {
            turn.setEditorReference(request.getData().getCodeReviewContext().getCodeReviewEditorContext().getCodeReferencesBean());
        }

        // On resend the last stored turn is dropped so the retried question replaces it; e.g.
        // three turns become two before the handler runs. The new turn is appended only later, by
        // the handler when it completes.
        if(request.isResend() && CollectionUtils.isNotEmpty(historyTurns)){
            historyTurns.remove(historyTurns.size() - 1);
            currConversation.setTurns(historyTurns);
        }

        // The handler reads its history and conversation id from the conversation that is current
        // at this moment.
        ConversationHandler handler = new ConversationHandler(turn, request, currConversation);
        ApplicationManager.getApplication().executeOnPooledThread(handler);
        return handler;
    }



    /**
     * Empties the current conversation in place and saves it, so it keeps its identity in the
     * store.
     */
    public void clearConversation(Project project) {
        currConversation.setTurns(new ArrayList<>());
        ConversationPersistState.getInstance(project).update(currConversation);
    }
    public List<Conversation> getAll(Project project) {
        return ConversationPersistState.getInstance(project).getAll();
    }

    public void removeConversation(Project project,Conversation conversation){
        ConversationPersistState.getInstance(project).remove(conversation);
    }

    public void updateConversation(Project project,Conversation conversation){
        ConversationPersistState.getInstance(project).update(conversation);
    }

    public void removeAll(Project project){
        ConversationPersistState.getInstance(project).removeAll();
    }

    public void addTurn(Project project,Turn turn) {
        currConversation.add(turn);
        ConversationPersistState.getInstance(project).update(currConversation);
    }
    /**
     * With nothing stored, the current conversation is stored and returned; otherwise the one with
     * the latest update time becomes current, e.g. of times 5, 9 and 7 the one with 9.
     */
    public Conversation getLastConversation(Project project) {
        List<Conversation> conversations = ConversationPersistState.getInstance(project).getAll();
        if(CollectionUtils.isEmpty(conversations)){
            ConversationPersistState.getInstance(project).add(currConversation);
            return currConversation;
        }
        List<Conversation> sortedConversations = new ArrayList<>(conversations);
        Collections.sort(sortedConversations, Comparator.comparing(Conversation::getUpdateTime).reversed());
        currConversation = sortedConversations.get(0);
        return currConversation;
    }

    /**
     * Stores the given conversation as a new entry and makes it current, without saving the
     * conversation it replaces.
     */
    public Conversation addConversation(Project project,Conversation conversation) {
        ConversationPersistState.getInstance(project).add(conversation);
        currConversation = conversation;
        return currConversation;
    }

    /**
     * Makes the given conversation current and writes it with update rather than add.
     */
    public Conversation setCurrConversation(Project project,Conversation conversation) {
        this.currConversation = conversation;
        ConversationPersistState.getInstance(project).update(currConversation);
        return currConversation;
    }

    public Conversation getCurrConversation() {
        return currConversation;
    }

    /**
     * Static, so one span is shared by every project instance of this service.
     */
    private static Span rootSpan;

    public static Span getRootSpan() {
        return rootSpan;
    }

    public static void setRootSpan(Span rootSpan) {
        ConversationClient.rootSpan = rootSpan;
    }
}
