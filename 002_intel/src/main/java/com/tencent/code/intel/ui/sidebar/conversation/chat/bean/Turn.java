/*
 * One question and its answer in a conversation, kept in the chat history. The question and the
 * answer are stored encrypted, as the chat hands them over; toChatMessage and toChatMsg give them
 * back in plain text as request messages. Besides them a turn keeps what the answer was built
 * from (code and knowledge references, variables) and what came with it (file references, agent
 * actions, status, rating).
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.item.ChatMessageV3;
import com.tencent.code.intel.bean.item.CodeReferencesBean;
import com.tencent.code.intel.bean.item.ReferenceBean;
import com.tencent.code.intel.bean.item.agent.AgentAction;
import com.tencent.code.intel.common.ChatRole;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeBase;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeReference;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.Variable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.converter.TurnToChatMsgConverter;
import com.tencent.code.intel.util.StringEncryptUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.http.util.TextUtils;

@Data
@NoArgsConstructor
public class Turn {
    private String messageId;
    private String agent;
    private String command;
    private String question;
    private String conversationId;
    private String chatSource;
    private String answer;
    private List<CodeReferencesBean> codeReferences;
    private ChatStatus status = ChatStatus.PROCESSING;
    private ChatRating rating = ChatRating.UNRATED;
    private List<Variable> variables;
    private List<KnowledgeBase> knowledgeBases;
    private List<KnowledgeReference> knowledgeReferences;
    private Map<String, List<KnowledgeReference>> knowledgeReferenceMaps;
    private List<KnowledgeReference> codebaseReferences;
    private CodeReferencesBean editorReference;
    private List<ReferenceBean> referenceBeans;
    private List<AgentAction<?>> agentActions;

    public Turn(String messageId, String agent, String command, String question, String conversationId,
                String chatSource, String answer, List<CodeReferencesBean> codeReferences) {
        this.messageId = messageId;
        this.agent = agent;
        this.command = command;
        this.question = question;
        this.conversationId = conversationId;
        this.chatSource = chatSource;
        this.answer = answer;
        this.codeReferences = codeReferences;
    }

    /**
     * The question as a user message and the answer, empty while there is none, as an assistant
     * message, both in plain text.
     */
    public List<ChatMessage> toChatMessage() {
        List<ChatMessage> messages = new ArrayList<>();
        messages.add(new ChatMessage(ChatRole.USER.toString(), StringEncryptUtils.replaceDecrypt(question)));
        messages.add(new ChatMessage(ChatRole.ASSISTANT.toString(), TextUtils.isBlank(answer) ? "" : StringEncryptUtils.replaceDecrypt(answer)));
        return messages;
    }

    /**
     * The same two messages in the request form that carries the turn's agent, command and context.
     */
    public List<ChatMessageV3> toChatMsg() {
        TurnToChatMsgConverter converter = new TurnToChatMsgConverter();
        List<ChatMessageV3> messages = new ArrayList<>();
        messages.add(converter.doConvertUserMsg(this));
        messages.add(converter.doConvertAssistantMsg(this));
        return messages;
    }
}
