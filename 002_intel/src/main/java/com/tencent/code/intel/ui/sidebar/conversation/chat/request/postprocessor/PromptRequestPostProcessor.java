/*
 * Appends the user's actual prompt to a chat request's message list. The slash command's own
 * prompt, trimmed, comes first, then the request prompt untrimmed, joined by a newline into a
 * single user message. When neither is present nothing is added.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;
import com.tencent.code.intel.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class PromptRequestPostProcessor implements ChatRequestPostProcessor {
    @Override
    public boolean support(ChatAgentContext context, ChatAgentRequest request) {
        return true;
    }

    @Override
    public void process(ChatAgentContext context, ChatAgentRequest request) {
        List<ChatMessage> messages = request.getMessages();

        // add user prompt
        List<String> prompts = new ArrayList<>();
        ChatAgentSlashCommand slashCommand = request.getSlashCommand();
        if (slashCommand != null && !TextUtils.isEmpty(slashCommand.getPrompt())) {
            prompts.add(slashCommand.getPrompt().trim());
        }
        // getPrompt must not be null here, since isEmpty is called on it directly; an empty prompt
        // is skipped.
        if (!request.getPrompt().isEmpty()) {
            prompts.add(request.getPrompt());
        }
        if (!CollectionUtils.isEmpty(prompts)) {
            String prompt = String.join("\n", prompts);
            // The locale instruction is added only when a slash command exists and does not
            // disable it; command "Explain" with prompt "foo()" gives "Explain\nfoo()\n\n"
            // followed by the localized instruction.
            if (slashCommand != null && !slashCommand.isDisableLocaleInstruction()) {
                prompt += "\n\n" + LocaleManager.get("chat.answer.locale.prompt");
            }
            messages.add(new ChatMessage("user", prompt));
        }
    }
}
