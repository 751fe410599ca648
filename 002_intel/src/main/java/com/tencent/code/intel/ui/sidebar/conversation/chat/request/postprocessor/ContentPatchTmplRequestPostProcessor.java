/*
 * Appends a user message for the inline chat "apply" command, built from the slash command's patch
 * template with its language and code placeholders filled from the context's code-to-apply. There
 * is no built-in fallback template, so nothing is added when no patch template is configured.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.product.SlashCommand;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.CodeToApply;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;

import java.util.List;

import org.apache.http.util.TextUtils;

public class ContentPatchTmplRequestPostProcessor implements ChatRequestPostProcessor {

    @Override
    public boolean support(ChatAgentContext context, ChatAgentRequest request) {
        // Same gate as the default-template processor, so for "apply" both may add a message to
        // the same request.
        return context.getAgent().getName().equals("inlineChat") && context.getSlashCommand().getName()
                .equals("apply");
    }

    @Override
    public void process(ChatAgentContext context, ChatAgentRequest request) {
        try {
            List<ChatMessage> messages = request.getMessages();

            ChatAgentSlashCommand slashCommand = request.getSlashCommand();
            String content = getReferenceContentTemplate(context, slashCommand.getContentReference());
            CodeToApply codeToApply = context.getCodeToApply();

            // Skips when there is no patch template or no code to apply.
            if (TextUtils.isEmpty(content) || codeToApply == null) {
                return;
            }

            // A null language or code makes replace throw, which the catch turns into a warning
            // and no message.
            content = content.replace("{language}", codeToApply.getLanguage()).replace("{code}", codeToApply.getCode());

            messages.add(new ChatMessage("user", content));
        } catch (Exception e) {
            LogManager.warn(ContentPatchTmplRequestPostProcessor.class, "content patch template request post processor failed, e: " + e);
        }
    }

    // returns null if reference is null
    private String getReferenceContentTemplate(ChatAgentContext context, SlashCommand.ContentReference contentReference) {
        // The context parameter is not read; a null reference maps to null, which process treats
        // as empty.
        return contentReference != null ? contentReference.getPatchTemplate() : null;
    }
}
