/*
 * Turns the stored conversation into request payloads for chat completion. getFetchCompletion
 * makes a new prompt the current message, saves it through ChatLocalManager and builds a payload
 * whose message list comes from markDownMapToChatMessage; findFetchCompletion rebuilds a payload
 * for a message already stored. The message list starts with a system message describing the
 * editor selection, then replays stored turns that share the current command. A static counter
 * shared by every instance stamps each payload with a rising task id.
 */
package com.tencent.code.intel.ui.sidebar.conversation.swing;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.item.CodeReferencesBean;
import com.tencent.code.intel.bean.item.MarkdownMessage;
import com.tencent.code.intel.bean.request.Rpc.ChatRpcRequest;
import com.tencent.code.intel.common.ChatRole;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.manager.ChatLocalManager;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionBean;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.LanguageUtils;
import com.tencent.code.intel.util.RegexUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.util.TextUtils;

public class MessageHandler {
    private Project project;


    /**
     * Holds the current message and the id-keyed history and writes that history to local storage;
     * it is created with the saveHistory flag.
     */
    protected ChatLocalManager chatLocalManager;

    /**
     * Static, so every handler draws from one sequence; it starts at 1, and since incrementAndGet
     * runs before use the first payload gets 2.
     */
    private static final AtomicInteger taskId = new AtomicInteger(1);

    /**
     * Bounds for isRaffleTime; both ends are exclusive.
     */
    private static LocalDateTime RaffleStartDate = LocalDateTime.of(2024, 2, 28, 0, 0);
    private static LocalDateTime RaffleEndDate = LocalDateTime.of(2024, 3, 12, 0, 0);

    /**
     * Labels for the chatSource argument; getFetchCompletion copies whatever it is given into both
     * the message and the payload.
     */
    public static final String CHAT_SOURCE_USER = "user";
    public static final String CHAT_SOURCE_CODE = "codeAction";

    MessageHandler(Project project, boolean saveHistory) {
        this.project = project;
        this.chatLocalManager = new ChatLocalManager(saveHistory);
    }

    /**
     * Returns the id issued last rather than a new one, or 1 before any payload has been built.
     */
    public int getTaskId() {
        return taskId.get();
    }

    /**
     * Order matters: the new message, with an empty response, is made current and saved before
     * markDownMapToChatMessage runs, so the payload history already includes this prompt.
     */
    public FetchChatCompletionBean getFetchCompletion(Constant.CHAT_CMD chatCmd, String prompt, boolean codeFold, String chatSource, String codeActionType) {
        MarkdownMessage markdownMessage = new MarkdownMessage(prompt, "", codeFold, chatCmd);
        markdownMessage.setChatSource(chatSource);
        markdownMessage.setCodeActionType(codeActionType);
        CodeReferencesBean codeReferencesBean = CopilotEditorUtils.getCodeInfo(this.project, chatCmd);
        if (codeReferencesBean != null) {
            // References are attached only when getCodeInfo finds code for the command; otherwise
            // they stay unset.
            markdownMessage.setReferences(List.of(codeReferencesBean));
        }
        chatLocalManager.setCurrentMarkDownMessage(markdownMessage);

        save();

        FetchChatCompletionBean.FetchChatCompletion fetchChatCompletion = new FetchChatCompletionBean.FetchChatCompletion();
        // Every request carries the same seed constant from ChatRpcRequest.
        fetchChatCompletion.setSeed(ChatRpcRequest.SEED);

        List<ChatMessage> messages = markDownMapToChatMessage();
        fetchChatCompletion.setMessages(messages);

        fetchChatCompletion.setMessage_id(markdownMessage.getMessageId());
        fetchChatCompletion.setChatSource(chatSource);
        fetchChatCompletion.setTaskId(taskId.incrementAndGet());
        fetchChatCompletion.setChatCmd(chatCmd);
        // Response length cap; findFetchCompletion sends the same 1600.
        fetchChatCompletion.setMax_tokens(1600);
        fetchChatCompletion.setCodeActionType(codeActionType);
        // The message id doubles as the trace id, and the response id is sent as conversation_id.
        fetchChatCompletion.setTrace(markdownMessage.getMessageId());
        fetchChatCompletion.setConversation_id(markdownMessage.getResponseId());
        fetchChatCompletion.setReferences(markdownMessage.getReferences());

        FetchChatCompletionBean fetchChatCompletionBean = new FetchChatCompletionBean();
        fetchChatCompletionBean.setPayload(fetchChatCompletion);
        return fetchChatCompletionBean;
    }

    /**
     * Builds a payload for a stored message with a fresh task id and that message's own source,
     * action type, command, topic and instruction. Returns null when messageId is not in the
     * history. The message list is still filtered by the current message's command, not the found
     * message's.
     */
    public FetchChatCompletionBean findFetchCompletion(String messageId) {
        MarkdownMessage markdownMessage = getMarkdownMessage(messageId, false);

        if (markdownMessage != null) {
            FetchChatCompletionBean.FetchChatCompletion fetchChatCompletion = new FetchChatCompletionBean.FetchChatCompletion();
            fetchChatCompletion.setSeed(ChatRpcRequest.SEED);

            List<ChatMessage> messages = markDownMapToChatMessage();
            fetchChatCompletion.setMessages(messages);

            fetchChatCompletion.setMessage_id(markdownMessage.getMessageId());
            fetchChatCompletion.setChatSource(markdownMessage.getChatSource());
            fetchChatCompletion.setCodeActionType(markdownMessage.getCodeActionType());
            fetchChatCompletion.setTaskId(taskId.incrementAndGet());
            fetchChatCompletion.setChatCmd(markdownMessage.getChatCmd());

            if (markdownMessage.getChatCmd() != null) {
                fetchChatCompletion.setTopic(markdownMessage.getChatCmd().getTopic());
                fetchChatCompletion.setInstruction(markdownMessage.getChatCmd().getInstruction());
            }

            fetchChatCompletion.setMax_tokens(1600);
            fetchChatCompletion.setTrace(markdownMessage.getMessageId());
            fetchChatCompletion.setConversation_id(markdownMessage.getResponseId());
            fetchChatCompletion.setReferences(markdownMessage.getReferences());

            FetchChatCompletionBean fetchChatCompletionBean = new FetchChatCompletionBean();
            fetchChatCompletionBean.setPayload(fetchChatCompletion);
            return fetchChatCompletionBean;
        }
        return null;
    }

    public MarkdownMessage getCurrentMarkDownMessage() {
        return this.chatLocalManager.getCurrentMarkDownMessage();
    }

    /**
     * Stores the current message under its id, replacing any earlier entry with that id, then
     * writes the whole history out. A current message must already be set.
     */
    public void save() {
        this.chatLocalManager.put(getCurrentMarkDownMessage().getMessageId(), this.getCurrentMarkDownMessage());
        this.chatLocalManager.writeMessagesToLocal();
    }

    /**
     * Passes isScore through, so callers choose which of the manager's maps they get.
     */
    public Map<String, MarkdownMessage> getMarkdownMessageMap(boolean isScore) {
        return this.chatLocalManager.getMarkdownMessageMap(isScore);
    }

    /**
     * Looks up the id in the map chosen by isScore; null when absent.
     */
    public MarkdownMessage getMarkdownMessage(String messageId, boolean isScore) {
        return chatLocalManager.getMarkdownMessageMap(isScore).get(messageId);
    }

    /**
     * Empties the history map obtained with isScore false and writes out the empty state; the
     * current message is left as it is.
     */
    public void clearChat() {
        this.chatLocalManager.getMarkdownMessageMap(false).clear();
        this.chatLocalManager.writeMessagesToLocal();
    }

    public boolean isChatHistoryEmpty() {
        return this.chatLocalManager.getMarkdownMessageMap(false).isEmpty();
    }

    /**
     * Blanks the current message's response and reference URL so a fresh answer can fill them;
     * does nothing when there is no current message.
     */
    public void resetMarkdownMessageResponse() {
        MarkdownMessage markdownMessage = this.getCurrentMarkDownMessage();
        if (markdownMessage != null) {
            markdownMessage.setResponse("");
            markdownMessage.setReferenceUrl("");
        }
    }

    /**
     * Builds the request's message list: the editor selection message first, then user and
     * assistant messages from history, skipping any with empty content.
     */
    private List<ChatMessage> markDownMapToChatMessage() {
        List<ChatMessage> chatMessageList = new ArrayList<>();

        ChatMessage editorMessage = this.getEditorChatMessage(false);
        // When present, the selection message is always first in the list.
        if (editorMessage != null && !TextUtils.isEmpty(editorMessage.getContent())) {
            chatMessageList.add(editorMessage);
        }

        List<Map.Entry<String, MarkdownMessage>> history = new ArrayList<>(this.chatLocalManager.getMarkdownMessageMap(false).entrySet());

        // Keep only the latest run of messages sharing the current message's command
        if (this.chatLocalManager.getCurrentMarkDownMessage().getChatCmd() != null) {
            Collections.reverse(history);
            List<Map.Entry<String, MarkdownMessage>> sameTopics = new ArrayList<>();
            // Walks from newest to oldest and stops at the first entry with a different command,
            // comparing by reference; the result is then put back in its earlier order. E.g.
            // commands [A, B, B] with current B keep [B, B], while [B, A, B] keep only the last B.
            // With a null current command the full history is used.
            for (Map.Entry<String, MarkdownMessage> entry : history) {
                if (this.chatLocalManager.getCurrentMarkDownMessage().getChatCmd() != entry.getValue().getChatCmd()) {
                    break;
                }
                sameTopics.add(entry);
            }
            Collections.reverse(sameTopics);
            history = sameTopics;
        }

        // Only the last "only one" message is kept, appended after the rest
        MarkdownMessage onlyOneMarkdownMessage = null;

        // Ignored entries add nothing, and an only-one entry is held back; a later one replaces an
        // earlier one.
        for (Map.Entry<String, MarkdownMessage> entry : history) {
            MarkdownMessage nowMarkdownMessage = entry.getValue();
            if (nowMarkdownMessage.isIgnore()) {
                continue;
            }
            if (nowMarkdownMessage.isOnlyOne()) {
                onlyOneMarkdownMessage = nowMarkdownMessage;
                continue;
            }

            ChatMessage userMessage = nowMarkdownMessage.getUserMessage();
            if (userMessage != null && !TextUtils.isEmpty(userMessage.getContent())) {
                chatMessageList.add(userMessage);
            }

            ChatMessage assistantMessage = nowMarkdownMessage.getAssistantMessage();
            if (assistantMessage != null && !TextUtils.isEmpty(assistantMessage.getContent())) {
                chatMessageList.add(assistantMessage);
            }
        }

        // The kept only-one message goes last, e.g. history [X, O1, Y, O2] yields the messages of
        // X, Y and then O2.
        if (onlyOneMarkdownMessage != null) {
            ChatMessage userMessage = onlyOneMarkdownMessage.getUserMessage();
            if (userMessage != null && !TextUtils.isEmpty(userMessage.getContent())) {
                chatMessageList.add(userMessage);
            }
            ChatMessage assistantMessage = onlyOneMarkdownMessage.getAssistantMessage();
            if (assistantMessage != null && !TextUtils.isEmpty(assistantMessage.getContent())) {
                chatMessageList.add(assistantMessage);
            }
        }

        return chatMessageList;
    }

    /**
     * Returns a system message with the selected code, fenced with the editor's language id,
     * followed by the answer rules, or null when there is no live editor or the selection is
     * empty. markDownMapToChatMessage passes false, so only the selection counts there.
     */
    private ChatMessage getEditorChatMessage(boolean addVisible) {
        Editor editor = CopilotEditorUtils.getSelectEditor(this.project);
        if (editor != null && !editor.isDisposed()) {
            String filePath = "";
            String languageId = LanguageUtils.getLanguageIdWithSuffix(editor);
            if (CopilotEditorUtils.isSelectedMode(editor)) {
                String selectCode = CopilotEditorUtils.getSelectedContent(editor);
                if (!TextUtils.isEmpty(selectCode)) {
                    String selectContent = "I have the code selected: " + "\n\n" + "From the file:" + filePath + "\n" + RegexUtils.wrapFencedCode(languageId, selectCode) + "\n\nYou must follow the rules: \n- Give your answer in the same language as user's question\n- Give your code answer using `" + languageId + "`\n";
                    return new ChatMessage(ChatRole.SYSTEM.toString(), selectContent);
                }
            } else if (addVisible) {
                String visualCode = CopilotEditorUtils.getVisibleContent(editor);
                if (!TextUtils.isEmpty(visualCode)) {
                    String visualContent = "I am working on this code: " + "\n\n" + "From the file:" + filePath + "\n" + RegexUtils.wrapFencedCode(languageId, visualCode) + "\n\nYou must follow the rules: \n- Give your answer in the same language as user's question\n- Give your code answer using `" + languageId + "`\n";
                    return new ChatMessage(ChatRole.SYSTEM.toString(), visualContent);
                }
            }
        }
        return null;
    }

    /**
     * True only strictly between the two fixed bounds, measured in the JVM's default time zone.
     */
    public static boolean isRaffleTime() {
        LocalDateTime today = LocalDateTime.now();
        return today.isAfter(RaffleStartDate) && today.isBefore(RaffleEndDate);
    }

}
