/*
 * Adds a user message naming the project's language, but only when the context language is
 * non-empty and the request's slash command asks for the main language; the message is appended to
 * the existing list.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;

public class MainLanguageRequestPostProcessor implements ChatRequestPostProcessor {

    @Override
    public boolean support(ChatAgentContext context, ChatAgentRequest request) {
        // 判断语言类型是否存在
        return context.getLanguage() != null && !context.getLanguage().isEmpty() && request.getSlashCommand() != null && request.getSlashCommand().isShowMainLanguage();
    }

    @Override
    public void process(ChatAgentContext context, ChatAgentRequest request) {
        // The language follows a "- " marker on its own line, so "Java" becomes the second line "-
        // Java".
        request.getMessages().add(new ChatMessage("user",
                "I am working on a project of the following nature:\n- " + context.getLanguage()));
    }
}
