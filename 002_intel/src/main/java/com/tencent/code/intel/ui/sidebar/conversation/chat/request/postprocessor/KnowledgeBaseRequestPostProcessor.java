/*
 * Adds knowledge-base reference chunks to a chat request as one extra user message. support
 * requires both the chat-variables and knowledge-base product switches plus at least one reference
 * in the context. process joins each reference's chunk with newlines, substitutes the result into
 * a configured prompt template at the {references} placeholder, and appends it to the request's
 * message list in place.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.tencent.code.intel.action.commit.CommitMessageSuggestionAction;
import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.product.PromptMessages;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeReference;
import com.tencent.code.intel.util.CollectionUtils;

import java.util.List;
import java.util.stream.Collectors;

public class KnowledgeBaseRequestPostProcessor implements ChatRequestPostProcessor{
    @Override
    public boolean support(ChatAgentContext context, ChatAgentRequest request) {
        return ProductService.getInstance().isChatVariablesEnabled() && ProductService.getInstance().isKnowledgeBaseEnabled() && CollectionUtils.isNotEmpty(context.getKnowledgeReferences());
    }

    @Override
    public void process(ChatAgentContext context, ChatAgentRequest request) {
        List<KnowledgeReference> references = context.getKnowledgeReferences();
        // Chunks keep the order of the references; a null chunk is joined as the text "null" by
        // String.join.
        List<String > chunks = references.stream().map(KnowledgeReference::getChunk).collect(Collectors.toList());


        String prompt = getKnowledgeBasePrompt();

        // With no prompt settings the template is empty, so an empty user message is still
        // appended.
        String formatPrompt = prompt.replace("{references}", String.join("\n",chunks));

        List<ChatMessage> messages = request.getMessages();
        messages.add(new ChatMessage("user",formatPrompt));
    }

    /**
     * Reads the template from the product prompt settings on every call and returns an empty
     * string when those settings are absent.
     */
    private String getKnowledgeBasePrompt(){
        PromptMessages promptMessages = ProductService.getInstance().getPromptMessages();
        if(promptMessages == null){
            LogManager.warn(CommitMessageSuggestionAction.class,"promptMessages is null");
            return "";
        }

        return promptMessages.getMessageForKnowledgeBase();
    }
}
