/*
 * Carries everything one chat request needs: the command and typed input, the target file and
 * selections, source tags, IDs, and optional context such as code references, knowledge-base data,
 * variables and snippets. The shorter constructors all delegate to the eleven-argument one, which
 * creates fresh message and conversation IDs and leaves the remaining context fields null for
 * setters to fill. The longest constructor copies every field exactly as passed, IDs included.
 * Lombok generates the accessors, equals, hashCode and toString.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

import com.tencent.code.intel.bean.item.CodeReferencesBean;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.CodeSnippet;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeBase;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeReference;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.Variable;
import com.tencent.code.intel.util.UUIDUtils;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Because explicit constructors exist, Lombok adds no no-argument or required-args constructor
 * here, so every instance comes through one of the constructors below. For the boxed Boolean field
 * isLocalResponse, the generated accessors are getIsLocalResponse and setIsLocalResponse.
 */
@Data
public class ChatTriggerData {

    // message唯一id
    private String messageId;
    // 命令
    private String command;
    // 输入内容
    private String input;
    // agent id
    private String agent;
    // 指定代码文件
    private EditorFileInfo reference;
    // 会话窗口入口
    private String chatSource;
    // 请求源
    private String requestSource;
    // 会话id
    private String conversationId;
    // 代码操作类型
    private String codeActionType;
    // AI答案中的代码引用
    private List<CodeReferencesBean> codeReferences;
    // 代码检视上下文
    private CodeReviewContext codeReviewContext;
    // 请求的知识库信息
    private List<KnowledgeBase> knowledgeBases;
    // 知识库引用
    private List<KnowledgeReference> knowledgeReferences;
    // 知识库引用
    private Map<String, List<KnowledgeReference>> knowledgeReferenceMaps;
    // 仓库内引用
    private String codebasePromptContext;
    // 仓库内引用文件列表
    private List<KnowledgeReference> codebaseReferences;
    // 需要应用的代码
    private CodeToApply codeToApply;
    // 是否为模拟返回
    private Boolean isLocalResponse;
    // 变量，如：@file
    private List<Variable> variables;
    // FixCommand上下文
    private FixCommandContext fixCommandContext;
    // 选择的文件
    private List<EditorFileInfo> selections;
    // 参考的代码片段
    private List<CodeSnippet> codeSnippets;
    // 用于AI问答标记一些ui操作的信息
    private DisplayTextModifier displayTextModifier;




    /**
     * Starts with an empty, mutable codeReferences list rather than null, so later code can add to
     * it; codeToApply and isLocalResponse stay null.
     */
    public ChatTriggerData(String command, String input, String agent, EditorFileInfo reference, String chatSource, String codeActionType, String requestSource, List<EditorFileInfo> selections) {
        this(command, input, agent, reference, chatSource, codeActionType, new ArrayList<>(), null, null, requestSource, selections);
    }

    /**
     * Same as above except that selections is null, so readers of getSelections must handle null.
     */
    public ChatTriggerData(String command, String input, String agent, EditorFileInfo reference, String chatSource, String codeActionType, String requestSource) {
        this(command, input, agent, reference, chatSource, codeActionType, new ArrayList<>(), null, null, requestSource, null);
    }

    /**
     * Both requestSource and selections end up null.
     */
    public ChatTriggerData(String command, String input, String agent, EditorFileInfo reference, String chatSource, String codeActionType) {
        this(command, input, agent, reference, chatSource, codeActionType, new ArrayList<>(), null, null, null, null);
    }

    /**
     * The caller's list is stored as given, not copied, and a null list stays null. This overload
     * shares its arity with the ones whose seventh argument is a String, CodeToApply or Boolean,
     * so a bare null as the seventh argument is ambiguous and will not compile without a cast.
     */
    public ChatTriggerData(String command, String input, String agent, EditorFileInfo reference, String chatSource, String codeActionType, List<CodeReferencesBean> codeReferences) {
        this(command, input, agent, reference, chatSource, codeActionType, codeReferences, null, null, null, null);
    }

    public ChatTriggerData(String command, String input, String agent, EditorFileInfo reference, String chatSource, String codeActionType, CodeToApply codeToApply) {
        this(command, input, agent, reference, chatSource, codeActionType, new ArrayList<>(), codeToApply, null, null, null);
    }
    /**
     * A null isLocalResponse stays null, so checks on it must not unbox it directly.
     */
    public ChatTriggerData(String command, String input, String agent, EditorFileInfo reference, String chatSource, String codeActionType, Boolean isLocalResponse) {
        this(command, input, agent, reference, chatSource, codeActionType, new ArrayList<>(), null, isLocalResponse, null, null);
    }

    public ChatTriggerData(String command, String input, String agent, EditorFileInfo reference, String chatSource, String codeActionType, List<CodeReferencesBean> codeReferences, CodeToApply codeToApply, Boolean isLocalResponse, String requestSource, List<EditorFileInfo> selections) {
        // Each call creates new random IDs, so two triggers built this way get different
        // conversationIds. Continuing an existing conversation means overwriting it through
        // setConversationId afterwards.
        this.messageId = UUIDUtils.getUUIDWithoutDash();
        this.conversationId = UUIDUtils.getUUIDWithoutDash();
        this.command = command;
        this.input = input;
        this.agent = agent;
        this.reference = reference;
        this.chatSource = chatSource;
        this.requestSource = requestSource;
        this.codeActionType = codeActionType;
        // Lists are kept by reference. Fields that have no parameter here, such as knowledgeBases,
        // variables and codeSnippets, remain null.
        this.codeReferences = codeReferences;
        this.codeToApply = codeToApply;
        this.isLocalResponse = isLocalResponse;
        this.selections = selections;
    }

    /**
     * Assigns every field exactly as passed and generates nothing, so a null messageId or
     * conversationId stays null. This suits rebuilding a trigger whose IDs must be preserved.
     */
    public ChatTriggerData(String messageId, String command, String input, String agent, EditorFileInfo reference, String chatSource, String requestSource, String conversationId, String codeActionType, List<CodeReferencesBean> codeReferences, CodeReviewContext codeReviewContext, List<KnowledgeBase> knowledgeBases, List<KnowledgeReference> knowledgeReferences, Map<String, List<KnowledgeReference>> knowledgeReferenceMaps, String codebasePromptContext, List<KnowledgeReference> codebaseReferences, CodeToApply codeToApply, Boolean isLocalResponse, List<Variable> variables, FixCommandContext fixCommandContext, List<EditorFileInfo> selections, List<CodeSnippet> codeSnippets, DisplayTextModifier displayTextModifier) {
        this.messageId = messageId;
        this.command = command;
        this.input = input;
        this.agent = agent;
        this.reference = reference;
        this.chatSource = chatSource;
        this.requestSource = requestSource;
        this.conversationId = conversationId;
        this.codeActionType = codeActionType;
        this.codeReferences = codeReferences;
        this.codeReviewContext = codeReviewContext;
        this.knowledgeBases = knowledgeBases;
        this.knowledgeReferences = knowledgeReferences;
        this.knowledgeReferenceMaps = knowledgeReferenceMaps;
        this.codebasePromptContext = codebasePromptContext;
        this.codebaseReferences = codebaseReferences;
        this.codeToApply = codeToApply;
        this.isLocalResponse = isLocalResponse;
        this.variables = variables;
        this.fixCommandContext = fixCommandContext;
        this.selections = selections;
        this.codeSnippets = codeSnippets;
        this.displayTextModifier = displayTextModifier;
    }
}
