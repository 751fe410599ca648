/*
 * Reacts to every edit of the chat input box. It publishes the new text on the input topic,
 * re-highlights it, and then decides whether the suggestion popup should close or open a different
 * selector. lastText holds the previous text, so an event that leaves the text unchanged only
 * cancels the popup. Closing is decided synchronously in textChanged, while picking a selector is
 * deferred to the UI thread in handleTextChange. Both read and write fields of ChatTextarea
 * directly: selectedCommand, hasChatActionSelected, selectedQuestion and chatActionType.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer;

import com.intellij.ui.DocumentAdapter;
import com.intellij.util.messages.MessageBus;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeBase;
import com.tencent.code.intel.ui.sidebar.conversation.chat.constant.ChatActionConstant;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.KnowledgeVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.Variable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatInputNotifier;
import com.tencent.code.intel.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.event.DocumentEvent;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class ChatTextareaDocumentListener extends DocumentAdapter {
        private final ChatTextarea chatTextarea;

        private final MessageBus messageBus;

        /**
         * Starts empty, so the first change that produces non-empty text always passes the
         * unchanged-text check below.
         */
        private String lastText = "";

        public ChatTextareaDocumentListener(final ChatTextarea chatTextarea, final MessageBus messageBus) {
            this.chatTextarea = chatTextarea;
            this.messageBus = messageBus;
        }

        /**
         * Publishing and highlighting run before the equality check, so they happen even when the
         * text still equals lastText.
         */
        @Override
        protected void textChanged(@NotNull final DocumentEvent e) {
            // 通知输入框文本变化
            messageBus.syncPublisher(ChatInputNotifier.TOPIC).onTextChange(getText());

            // 文本高亮
            chatTextarea.doHighlight(getText());

            // 判断文本是否发送变化,没有则不需要切换下拉框
            if (lastText.equals(getText())) {
                chatTextarea.cancelPopup();
                return;
            }
            lastText = getText();

            // Builds matchedItems, the knowledge bases whose "#identifier" appears in the text,
            // with no duplicates, ordered by where "#name" first occurs. For example, the text "#b
            // then #a" yields [b, a]. A base whose name does not occur sorts first with key -1.
            if (ProductService.getInstance().isChatVariablesEnabled() && ProductService.getInstance().isKnowledgeBaseEnabled()) {
                final String text = getText();
                List<KnowledgeBase> matchedItems = new ArrayList<>();

                List<Variable> allVariables = chatTextarea.variableManager.getAllVariable();
                List<Variable> knowledgeVars = allVariables.stream()
                        .filter(v -> v instanceof KnowledgeVariable)
                        .collect(Collectors.toList());

                if (!CollectionUtils.isEmpty(knowledgeVars)) {
                    for (Variable item : knowledgeVars) {
                        // check if text contains '#{identifier}' and not already exists in matchedItems
                        if (text.contains("#" + item.getIdentifier())) {
                            // Assumes every KnowledgeVariable's selected placeholder is a
                            // KnowledgeBase; any other type throws ClassCastException here.
                            if (!matchedItems.contains((KnowledgeBase) item.getSelectedPlaceHolder())) {
                                matchedItems.add((KnowledgeBase) item.getSelectedPlaceHolder());
                            }
                        }
                    }
                    // sort by index
                    matchedItems.sort(Comparator.comparingInt(knowledgeBase -> text.indexOf("#" + knowledgeBase.getName())));
                }
            }

            // Clears the selected command unless the first character is the agent or command
            // prefix; empty text counts as having no prefix.
            if (TextUtils.isEmpty(getText()) || !isAgentSlashAction(getText())) {
                chatTextarea.selectedCommand = null;
                chatTextarea.cancelPopup();
            }
            // 检查输入框内容是否还包含特定的 Agent 或 Variable，如果没有则关闭下拉框
            if (shouldClosePopup(getText())) {
                chatTextarea.selectedCommand = null;
                chatTextarea.cancelPopup();
            }
            // getText is evaluated when the lambda runs, so handleTextChange sees the text at that
            // moment, not necessarily the text of this event.
            ThreadManager.getInstance().runUiThread(() -> handleTextChange(getText()));
        }

        private String getText() {
            return chatTextarea.getText();
        }

        /**
         * Chooses the popup selector from chatActionType. If the type is VARIABLE or
         * KNOWLEDGE_BASE but that feature is switched off, control falls through to the
         * agent/slash command selector.
         */
        private void handleTextChange(final String text) {
            if (text == null || text.isEmpty()) {
                return;
            }

            // 处理muliti chat action canel的情况
            if (chatTextarea.hasChatActionSelected) {
                // One-shot flag: it suppresses exactly one popup and is reset so the next edit
                // proceeds normally.
                chatTextarea.hasChatActionSelected = false;
                return;
            }

            // 处理muliti chat action canel和quick question的情况
            if (chatTextarea.selectedQuestion != null && chatTextarea.selectedQuestion.equals(getText())) {
                return;
            }

            // setChatActionType classifies the text; a null result means no popup is opened.
            chatTextarea.setChatActionType(text);
            if (chatTextarea.chatActionType == null) {
                return;
            }
            boolean isVariableEnable = ProductService.getInstance().isChatVariablesEnabled();
            boolean isKnowledgeBaseEnabled = ProductService.getInstance().isKnowledgeBaseEnabled();

            if (ChatActionType.VARIABLE.equals(chatTextarea.chatActionType) && isVariableEnable) {
                chatTextarea.displayPopup(text, chatTextarea.variableCategorySelector);
            } else if (ChatActionType.KNOWLEDGE_BASE.equals(chatTextarea.chatActionType) && isKnowledgeBaseEnabled) {
                chatTextarea.displayPopup(text, chatTextarea.knowledgeBaseSelector);
            } else if (ChatActionType.VAR_SEARCH.equals(chatTextarea.chatActionType)) {
                chatTextarea.displayPopup(text, chatTextarea.variableSearchSelector);
            } else {
                chatTextarea.displayPopup(text, chatTextarea.agentSlashCommandSelector);
            }
        }

        /**
         * 首字符是否为 Agent 前缀或命令前缀
         */
        private boolean isAgentSlashAction(final String text) {
            if (TextUtils.isBlank(text)) {
                return false;
            }
            // Only the first character is compared, so " /fix" with a leading space is not treated
            // as an action.
            String word = text.substring(0,1);
            return word.equals(ChatActionConstant.AGENT_PREFIX.toString()) || word.equals(ChatActionConstant.COMMAND_PREFIX.toString());
        }

        private boolean shouldClosePopup(final String text) {
            return !hasAgentSlash(text) && !hasVariable(text);
        }

        /**
         * Takes the first whitespace-separated word and compares it with each command's trimmed
         * command text and agent text. For example, "/fix this" checks "/fix". Leading whitespace
         * makes split return an empty first element, so the result is false.
         */
        private boolean hasAgentSlash(final String text) {
            if (text == null || TextUtils.isBlank(text)) {
                return false;
            }
            // 按空格分割字符串
            String[] words = text.split("\\s+");
            // 检查第一个词
            if (words.length == 0 || TextUtils.isEmpty(words[0])) {
                return false;
            }
            return chatTextarea.agentSlashCommandSelector.getAllData().stream()
                    .anyMatch(command -> {
                        return command.getCommandText().trim().equals(words[0])
                                || command.getAgentText().trim().equals(words[0]);
                    });
        }

        /**
         * Matching is plain substring containment, so a knowledge base named "docs" also matches
         * the text "see #docs2".
         */
        private boolean hasVariable(final String text) {
            List<String> variables = chatTextarea.knowledgeBaseSelector.getAllData().stream()
                    .map(item -> "#" + item.getName())
                    .collect(Collectors.toList());
            return variables.stream().anyMatch(text::contains);
        }
}
