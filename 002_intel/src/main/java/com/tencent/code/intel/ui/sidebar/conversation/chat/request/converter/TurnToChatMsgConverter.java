/*
 * Rebuilds ChatMessageV3 messages from a stored Turn, giving one user and one assistant message
 * per turn, both deletable. The user side runs the question through replaceDecrypt, fills the
 * shared Extra from the turn's agent, command and code references, and attaches a context map
 * built from the turn's variables. The context logic mirrors the agent-context converter, except
 * that editor text comes from the turn's own editor reference.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.converter;

import com.tencent.code.intel.bean.item.ChatMessageV3;
import com.tencent.code.intel.bean.item.CodeReferencesBean;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.EditorVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.FileVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.KnowledgeVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.Variable;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.StringEncryptUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.util.TextUtils;

public class TurnToChatMsgConverter extends AbstractChatMsgConverter<Turn> {

    @Override
    public ChatMessageV3 doConvertAssistantMsg(Turn turn) {
        ChatMessageV3 chatUserConfigMsg = new ChatMessageV3();
        chatUserConfigMsg.setRole("assistant");
        // A blank or null answer becomes an empty string; otherwise the answer goes through
        // replaceDecrypt. No Extra is set on assistant messages.
        chatUserConfigMsg.setContent((TextUtils.isBlank(turn.getAnswer())) ? "" : StringEncryptUtils.replaceDecrypt(turn.getAnswer()));
        chatUserConfigMsg.setDeletable(true);
        return chatUserConfigMsg;
    }

    @Override
    public ChatMessageV3 doConvertUserMsg(Turn turn) {
        // The answer is checked for blank first, but the question is passed to replaceDecrypt
        // without a blank check.
        String userMessage = StringEncryptUtils.replaceDecrypt(turn.getQuestion());
        ChatMessageV3 chatUserConfigMsg = new ChatMessageV3();
        chatUserConfigMsg.setRole("user");
        chatUserConfigMsg.setContent(userMessage);
        chatUserConfigMsg.setDeletable(true);

        // Stored agent and command get the same defaults as live requests; for example, a stored
        // command of normal is sent as default.
        ChatMessageV3.Extra extra = convertToExtraParams(turn.getAgent(), turn.getCommand(), turn.getCodeReferences());
        extra.setContext(convertToContextText(turn));
        chatUserConfigMsg.setExtra(extra);

        return chatUserConfigMsg;
    }

    @Override
    protected Map<String, String> convertToContextText(Turn turn) {
        // Returns null when the turn has no variables; otherwise there is one entry per file or
        // editor identifier, plus rag when knowledge variables exist.
        List<Variable> variables = turn.getVariables();
        if (CollectionUtils.isNotEmpty(variables)) {
            Map<String, String> contextMap = new HashMap<>();
            for (Variable variable : variables) {
                if (variable instanceof FileVariable) {
                    FileVariable fileVariable = (FileVariable) variable;
                    try {
                       // Read failures are logged and the file is left out, so the map may hold
                       // fewer entries than there are file variables.
                       byte[] bytes = fileVariable.getFile().contentsToByteArray();
                       contextMap.put(fileVariable.getIdentifier(),  new String(bytes, StandardCharsets.UTF_8));
                    } catch (Exception e) {
                        LogManager.error(AgentCtxToChatMsgConverter.class, "get file variable file content failed: " + e);
                    }
                } else if (variable instanceof EditorVariable) {
                    EditorVariable editorVariable = (EditorVariable) variable;
                    // Editor variables are skipped when the turn has no editor reference, and
                    // blank content is stored as an empty string.
                    CodeReferencesBean editorReference = turn.getEditorReference();
                    if (editorReference == null) {
                        continue;
                    }
                    String editorText = turn.getEditorReference().getContent();
                    editorText = TextUtils.isBlank(editorText) ? "" : (StringEncryptUtils.replaceDecrypt(editorText));
                    contextMap.put(editorVariable.getIdentifier(), editorText);
                }
            }
            List<Variable> knowledgeVariables = variables.stream().filter(item -> item instanceof KnowledgeVariable).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(knowledgeVariables)) {
                // Knowledge chunks come from the turn's saved reference maps, so null or empty
                // maps give an empty rag value rather than no entry.
                contextMap.put("rag", String.join("\n", getKnowledgeBaseContent(turn.getKnowledgeReferenceMaps(), knowledgeVariables)));
            }
            return contextMap;
        }
        return null;
    }

}
