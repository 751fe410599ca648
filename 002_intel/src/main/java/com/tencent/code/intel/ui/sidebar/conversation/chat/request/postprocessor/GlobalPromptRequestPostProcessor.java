/*
 * Adds the product's configured global prompts to the request's messages, each with its own role,
 * when the global prompt feature is on.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.product.Chat;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.util.CollectionUtils;

import java.util.List;

import org.apache.http.util.TextUtils;

public class GlobalPromptRequestPostProcessor implements ChatRequestPostProcessor {
    @Override
    public boolean support(ChatAgentContext context, ChatAgentRequest request) {
        // Both checks read ProductService's current values, which process fetches again.
        return ProductService.getInstance().isGlobalPromptEnabled() &&
                !CollectionUtils.isEmpty(ProductService.getInstance().getGlobalPrompts());
    }

    @Override
    public void process(ChatAgentContext context, ChatAgentRequest request) {
        List<ChatMessage> messages = request.getMessages();
        List<Chat.message> globalPrompts = ProductService.getInstance().getGlobalPrompts();
        // Guards against the list being empty by the time process reads it again.
        if (CollectionUtils.isEmpty(globalPrompts)) {
            return;
        }
        globalPrompts.stream().forEach(prompt -> {
            // Prompts with empty content are skipped; this return ends only the current lambda
            // call, not the loop.
            if (TextUtils.isEmpty(prompt.getContent())) {
                return;
            }
            // Prompts are appended in list order after any messages already present.
            messages.add(new ChatMessage(prompt.getRole(), prompt.getContent()));
        });
    }
}
