/*
 * Builds the request user message from the live agent context of a chat being sent.
 * doConvertUserMsg puts enabled global prompts ahead of the typed input, marks the message
 * non-deletable, and fills the shared Extra from the context's code references before attaching
 * the context map. convertToContextText reads selected file variables from disk, takes editor text
 * from the code review editor context, and renders knowledge variables into a single rag entry.
 * Assistant conversion yields null for this source.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.converter;

import com.tencent.code.intel.bean.item.ChatMessageV3;
import com.tencent.code.intel.bean.item.CodeReviewEditorContext;
import com.tencent.code.intel.bean.product.Chat;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeReference;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.EditorVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.FileVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.KnowledgeVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.Variable;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.StringEncryptUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.util.TextUtils;

public class AgentCtxToChatMsgConverter extends AbstractChatMsgConverter<ChatAgentContext> {

    @Override
    public ChatMessageV3 doConvertUserMsg(ChatAgentContext agentContext) {
        ChatMessageV3 chatUserConfigMsg = new ChatMessageV3();
        chatUserConfigMsg.setRole("user");
        // Agent and slash command are dereferenced without checks, so both must be set on the
        // context.
        String agent = agentContext.getAgent().getName();
        String command = agentContext.getSlashCommand().getName();

        // Global prompts come first and the input last, one per line; for example, prompts A and B
        // with input q give "A\nB\nq". The list is never empty because the input is always added.
        List<String> prompts = new ArrayList<>();
        List<Chat.message> globalPrompts = ProductService.getInstance().getGlobalPrompts();
        // Global prompts are used only when the product service reports them enabled and the list
        // is non-empty, and prompts with empty content are dropped.
        if (ProductService.getInstance().isGlobalPromptEnabled() && !CollectionUtils.isEmpty(globalPrompts)) {
            globalPrompts.stream().forEach(prompt -> {
                if (!TextUtils.isEmpty(prompt.getContent())) {
                    prompts.add(prompt.getContent());
                }
            });
        }
        prompts.add(agentContext.getInput());

        String content = !CollectionUtils.isEmpty(prompts) ? String.join("\n", prompts) : "";
        chatUserConfigMsg.setContent(content);
        // Messages rebuilt from stored turns are deletable, but this one is marked non-deletable.
        chatUserConfigMsg.setDeletable(false);

        ChatMessageV3.Extra extra = convertToExtraParams(agent, command, agentContext.getCodeReferencesBeans());
        // The context is set after convertToExtraParams so that it lands on the same Extra that
        // already holds agent, command and related files.
        extra.setContext(convertToContextText(agentContext));
        chatUserConfigMsg.setExtra(extra);

        return chatUserConfigMsg;
    }

    @Override
    protected ChatMessageV3 doConvertAssistantMsg(ChatAgentContext agentContext) {
        // not supported
        return null;
    }

    @Override
    protected Map<String, String> convertToContextText(ChatAgentContext context) {
        // Returns null when there are no variables, so the Extra's context is then null rather
        // than an empty map.
        List<Variable> variables = context.getVariables();
        if (CollectionUtils.isNotEmpty(variables)) {
            Map<String, String> contextMap = new HashMap<>();
            for (Variable variable : variables) {
                if (variable instanceof FileVariable) {
                    FileVariable fileVariable = (FileVariable) variable;
                    // Any exception while reading a file variable is logged and that variable is
                    // left out; the bytes are decoded as UTF-8.
                    try {
                        byte[] bytes = fileVariable.getFile().contentsToByteArray();
                        contextMap.put(fileVariable.getIdentifier(),  new String(bytes, StandardCharsets.UTF_8));
                    } catch (Exception e) {
                        LogManager.error(AgentCtxToChatMsgConverter.class, "get file variable file content failed: " + e);
                    }
                } else if (variable instanceof EditorVariable) {
                    EditorVariable editorVariable = (EditorVariable) variable;
                    // Editor text is taken from the code review editor context, not from the
                    // editor variable itself, so without that context the variable adds nothing.
                    if (context.getCodeReviewContext() == null || context.getCodeReviewContext().getCodeReviewEditorContext() == null) {
                        continue;
                    }
                    CodeReviewEditorContext editorContext = context.getCodeReviewContext().getCodeReviewEditorContext();
                    String editorText = editorContext.getCodeReferencesBean().getContent();
                    editorText = TextUtils.isBlank(editorText) ? "" : (StringEncryptUtils.replaceDecrypt(editorText));
                    contextMap.put(editorVariable.getIdentifier(), editorText);
                }
            }
            // All knowledge variables are rendered together into one entry under the fixed key
            // rag, added after the entries for each identifier.
            List<Variable> knowledgeVariables = variables.stream().filter(item -> item instanceof KnowledgeVariable).collect(Collectors.toList());
            Map<String, List<KnowledgeReference>> referenceMaps = context.getKnowledgeReferenceMaps();
            if (!CollectionUtils.isEmpty(knowledgeVariables)) {
                contextMap.put("rag", String.join("\n", getKnowledgeBaseContent(referenceMaps, knowledgeVariables)));
            }
            return contextMap;
        }
        return null;
    }

}
