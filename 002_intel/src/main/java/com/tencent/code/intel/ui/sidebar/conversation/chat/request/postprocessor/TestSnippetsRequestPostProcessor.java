/*
 * Turns code snippets collected in the context into user messages, one per snippet per template.
 * support requires the slash command's content reference to carry a snippet context, at least one
 * snippet message, and at least one code snippet in the context. process walks the snippet
 * messages in order, picks the snippets whose type equals each message's snippet type, fills that
 * message's template with the snippet's details and appends the result to the request messages. A
 * snippet matching several messages is emitted once for each.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.product.SlashCommand;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.CodeSnippet;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.SnippetMessage;
import com.tencent.code.intel.util.CollectionUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.TextUtils;

public class TestSnippetsRequestPostProcessor implements ChatRequestPostProcessor {
    @Override
    public boolean support(ChatAgentContext context, ChatAgentRequest request) {
        // context.getSlashCommand() must be non-null here, otherwise this call throws.
        SlashCommand.ContentReference contentReference = context.getSlashCommand().getContentReference();
        // 自测用例场景
        return contentReference != null && contentReference.getSnippetContext() != null &&
                CollectionUtils.isNotEmpty(contentReference.getSnippetMessages()) &&
                CollectionUtils.isNotEmpty(context.getCodeSnippets());
    }

    /**
     * 根据ChatAgentRequest 和 ChatAgentContext 处理ChatAgentRequest的属性
     *
     * @param context
     * @param request
     */
    @Override
    public void process(ChatAgentContext context, ChatAgentRequest request) {
        List<ChatMessage> messages = request.getMessages();
        SlashCommand.ContentReference contentReference = context.getSlashCommand().getContentReference();
        List<CodeSnippet> codeSnippets = context.getCodeSnippets();

        // Output is grouped by snippet message first, then by snippet order in the context list,
        // so all messages for template A precede those for template B.
        for (SnippetMessage message : contentReference.getSnippetMessages()) {
            String template = message.getTemplate();
            if (TextUtils.isEmpty(template)) {
                // A blank template produces no message even when matching snippets exist.
                continue;
            }
            List<CodeSnippet> typeCodeSnippets = codeSnippets.stream()
                    .filter(codeSnippet -> codeSnippet.getType().equals(message.getSnippetType()))
                    .collect(Collectors.toList());

            for (CodeSnippet typeCodeSnippet : typeCodeSnippets) {
                // 用代码片段填充模板
                String codeSnippetContent = getCodeSnippetContent(typeCodeSnippet, template);
                messages.add(new ChatMessage("user", codeSnippetContent));
            }
        }
    }

    private String getCodeSnippetContent(CodeSnippet typeCodeSnippet, String template) {
        String filePath = typeCodeSnippet.getFilePath();
        String language = typeCodeSnippet.getLanguage();

        // Null filePath and language become empty strings, while filename and snippet are used
        // as-is; "{fileName}" survives the earlier "{file}" pass because it lacks the closing
        // brace right after "file". Template "File {fileName} ({language}):\n{code}" with
        // "A.java", null language and "x()" gives "File A.java ():\nx()".
        return template
                .replace("{file}", typeCodeSnippet.getFilename())
                .replace("{fileName}", typeCodeSnippet.getFilename())
                .replace("{filePath}", StringUtils.defaultString(filePath))
                .replace("{language}", StringUtils.defaultString(language))
                .replace("{snippet}", typeCodeSnippet.getSnippet())
                .replace("{code}", typeCodeSnippet.getSnippet());
    }
}
