/*
 * Adds codebase search context to a chat request, but only when chat variables and codebase search
 * are both enabled and the context holds codebase references. It sets a system message taken from
 * the product's prompt config and appends the context's codebase prompt as a user message.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.tencent.code.intel.action.commit.CommitMessageSuggestionAction;
import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.product.PromptMessages;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.util.CollectionUtils;

import java.util.List;

public class CodebaseRequestPostProcessor implements ChatRequestPostProcessor {

    @Override
    public boolean support(ChatAgentContext context, ChatAgentRequest request) {
        return ProductService.getInstance().isChatVariablesEnabled()
                && ProductService.getInstance().isCodebaseEnabled()
                && CollectionUtils.isNotEmpty(context.getCodebaseReferences());
    }

    @Override
    public void process(ChatAgentContext context, ChatAgentRequest request) {
        // Changes the request's message list in place, adding the codebase message after the
        // messages already there, so that list must be mutable.
        List<ChatMessage> messages = request.getMessages();
        request.setSystemMessage(new ChatMessage("system", getSystemMessageForCodebase()));
        messages.add(new ChatMessage("user", context.getCodebasePromptContext()));
    }

    private String getSystemMessageForCodebase() {
        PromptMessages promptMessages = ProductService.getInstance().getPromptMessages();
        // With no prompt config, an empty system message is used.
        if (promptMessages == null) {
            LogManager.warn(CommitMessageSuggestionAction.class, "promptMessages is null");
            return "";
        }
        return promptMessages.getSystemMessageForCodebase();
    }

}
