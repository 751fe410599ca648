/*
 * Builds the default ChatAgentRequest from a chat context. It picks and renders a system prompt,
 * then gathers context variables from the user input, the active editor and, when enabled, the
 * knowledge base. These are packaged with the context's identifiers and consumer. Because support
 * always returns true, this resolver accepts any context.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request;

import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.item.ChatRequestExtras;
import com.tencent.code.intel.bean.item.contextvariable.ContextVariable;
import com.tencent.code.intel.bean.item.contextvariable.UserInputPromptContextVariable;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.ActiveEditorContextProvider;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.KnowledgeBaseContextProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultChatRequestResolver implements ChatRequestResolver {
    @Override
    public boolean support(ChatAgentContext context) {
        return true;
    }

    @Override
    public ChatAgentRequest resolve(ChatAgentContext context) {
        ChatAgentSlashCommand slashCommand = context.getSlashCommand();
        // This default prompt's {name}, {country}, {company}, {hostName} and {locale} placeholders
        // are filled by renderMessage below, after any slash-command override.
        String systemContent = "You are an AI programming assistant.\n"
                + "When asked for your name, you must respond with \"{name}\".\n"
                + "Follow the user's requirements carefully & to the letter.\n"
                + "Your expertise is strictly limited to software development topics.\n"
                + "Follow {country} content policies.\n"
                + "Follow {company} content policies.\n"
                + "Avoid content that violates copyrights.\n"
                + "Keep your answers short and impersonal.\n"
                + "First think step-by-step - describe your plan for what to build in pseudocode, written out in great detail.\n"
                + "Then output the code in a single code block.\n"
                + "Minimize any other prose.\n"
                + "Keep your answers short and impersonal.\n"
                + "Use Markdown formatting in your answers.\n"
                + "Make sure to include the programming language name at the start of the Markdown code blocks.\n"
                + "Avoid wrapping the whole response in triple backticks.\n"
                + "The user works in an IDE called {hostName} which has a concept for editors with open files, integrated unit test support, an output pane that shows the output of running the code as well as an integrated terminal.\n"
                + "The active document is the source code the user is looking at right now.\n"
                + "You can only give one reply for each conversation turn.\n"
                + "You should always generate short suggestions for the next user turns that are relevant to the conversation and not offensive.\n"
                + "Respond in the following locale: {locale}";
        if (slashCommand != null) {
            // A non-empty command system prompt replaces the default entirely, while a non-empty
            // additional prompt is appended after four newlines: default text D plus extra E
            // yields D, four line breaks, then E. Null or empty strings leave the text unchanged.
            if (slashCommand.getSystemPrompt() != null && !slashCommand.getSystemPrompt().isEmpty()) {
                systemContent = slashCommand.getSystemPrompt();
            }
            if (slashCommand.getAdditionalSystemPrompt() != null && !slashCommand.getAdditionalSystemPrompt().isEmpty()) {
                systemContent = systemContent + "\n\n\n\n" + slashCommand.getAdditionalSystemPrompt();
            }
        }
        // Rendering runs after the override and append, so placeholders inside command-supplied
        // prompts are filled as well.
        systemContent = ChatRequestResolver.renderMessage(context, systemContent);


        // Outside chat no system message is created, so the adapters' mergeMessage puts nothing in
        // front of the messages.
        ChatMessage currSystemMessage = context.isInChat() ? new ChatMessage("system", systemContent) : null;
        ChatRequestExtras extras = new ChatRequestExtras();
        extras.setRequest_source(context.getRequestSource());

        // The user's raw input is placed first, before any provider is given the list.
        List<ContextVariable> contextVariables = new ArrayList<>();
        contextVariables.add(new UserInputPromptContextVariable(context.getInput()));
        ActiveEditorContextProvider activeEditorContextProvider = new ActiveEditorContextProvider();
        // The editor provider is run through ThreadManager's UI-thread runner and receives the
        // same list instance that the request later carries.
        ThreadManager.getInstance().runUiThread(() -> {
            activeEditorContextProvider.provide(context, contextVariables);
        });
        // Knowledge-base context is gathered on the calling thread, and only when the product
        // enables it.
        if (ProductService.getInstance().isKnowledgeBaseEnabled()) {
            KnowledgeBaseContextProvider knowledgeBaseContextProvider = new KnowledgeBaseContextProvider();
            knowledgeBaseContextProvider.provide(context, contextVariables);
        }
        // The request gets the agent name, the optional slash command, the possibly null system
        // message, the consumer and the context's ids and flags, plus fresh empty collections.
        ChatAgentRequest request = new ChatAgentRequest(context.getInput(), "", context.getAgent().getName(),
                slashCommand,
                currSystemMessage, new ArrayList<>(), true,
                Collections.emptyList(),
                context.getConsumer(), context.getChatSource(), context.isResend(), context.getMessageId(), context.getConversationId(), context.getCodeActionType(), context.isInChat(),
                extras, contextVariables);
        // messagesV3 starts as an empty mutable list, which the LSP adapter forwards unchanged.
        request.setMessagesV3(new ArrayList<>());
        return request;
    }
}
