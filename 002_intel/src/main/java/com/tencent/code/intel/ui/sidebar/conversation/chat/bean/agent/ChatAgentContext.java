/*
 * Holds the state one chat request carries: the project, earlier turns, the user's input, the
 * output consumer, the handling agent, the editor file, references, knowledge sources, variables
 * and flags. Lombok generates the accessors, equals/hashCode/toString, and a constructor over
 * every field in declaration order. The hand-written constructor fills only the core request
 * fields, so the others start as null or false until a setter assigns them. getLanguage picks the
 * editor file's language and falls back to the project's.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.item.CodeReferencesBean;
import com.tencent.code.intel.ui.sidebar.conversation.chat.agent.ChatAgent;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.CodeReviewContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.CodeToApply;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Consumer;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.FixCommandContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.CodeSnippet;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeBase;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeReference;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.Variable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.FollowupProvider;
import com.tencent.code.intel.util.ApplicationUtils;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 聊天上下文
 *
 */
@Data
@AllArgsConstructor
public class ChatAgentContext {
    private Project project;
    private List<Turn> history;
    private String input;
    private Consumer consumer;
    private ChatAgent agent;
    private EditorFileInfo editorFileInfo;
    private boolean inChat;
    private FollowupProvider followupProvider;
    private ChatAgentSlashCommand slashCommand;
    private String chatSource;
    /**
     * Because this boolean field's name starts with "is", Lombok names its accessors isResend()
     * and setResend(), not isIsResend().
     */
    private boolean isResend;
    private String messageId;
    private String conversationId;
    private String codeActionType;
    private CodeReviewContext codeReviewContext;
    private List<CodeReferencesBean> codeReferencesBeans;
    private List<KnowledgeReference> knowledgeReferences;
    private Map<String, List<KnowledgeReference>> knowledgeReferenceMaps;
    private List<KnowledgeBase> knowledgeBases;
    private CodeToApply codeToApply;
    private String requestSource;
    private List<Variable> variables;
    private FixCommandContext fixCommandContext;
    private ChatTriggerData data;
    private List<CodeSnippet> codeSnippets;
    private String codebasePromptContext;
    private List<KnowledgeReference> codebaseReferences;
    private boolean switchDefaultModel;

    /**
     * Covers the common request path. Fields it leaves out, such as slashCommand,
     * followupProvider, knowledgeBases, codeSnippets and switchDefaultModel, stay null or false
     * here, so code that reads them must allow for that.
     */
    public ChatAgentContext(Project project, List<Turn> history, String input,
                            Consumer consumer, ChatAgent agent,
                            EditorFileInfo editorFileInfo, boolean inChat,
                            String chatSource,
                            boolean isResend, String messageId, String conversationId,
                            String codeActionType,
                            List<CodeReferencesBean> codeReferencesBeans,
                            String requestSource) {
        this.project = project;
        this.history = history;
        this.input = input;
        this.consumer = consumer;
        this.agent = agent;
        this.editorFileInfo = editorFileInfo;
        this.inChat = inChat;
        this.chatSource = chatSource;
        this.isResend = isResend;
        this.messageId = messageId;
        this.conversationId = conversationId;
        this.codeActionType = codeActionType;
        this.codeReferencesBeans = codeReferencesBeans;
        this.requestSource = requestSource;
    }


    public String getLanguage() {
        // A missing editorFileInfo is treated like a file with no language, so the method never
        // dereferences null here.
        String language = this.editorFileInfo == null ? null : this.editorFileInfo.getLanguage();
        // An empty string counts as unknown, just like null. For example, with editorFileInfo null
        // or reporting "", the result comes from the project, while an editor language of "java"
        // is returned unchanged.
        if (language == null || language.isEmpty()) {
            // The fallback asks ApplicationUtils for the language of the whole project held in
            // this context.
            return ApplicationUtils.getProjectLanguage(project);
        }
        return language;
    }
}
