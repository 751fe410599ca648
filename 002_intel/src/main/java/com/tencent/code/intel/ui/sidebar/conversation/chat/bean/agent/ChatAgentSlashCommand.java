/*
 * Holds the settings of one agent slash command as a Lombok data bean: its prompts, history
 * limits, model choice, templates and behaviour flags. Lombok generates the accessors, equals,
 * hashCode and toString, plus a constructor that takes every field.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent;

import com.tencent.code.intel.bean.product.SlashCommand;
import com.tencent.code.intel.common.CodeSlashType;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Templates;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.List;

/**
 * The generated constructor takes its arguments in field declaration order, so adding, removing or
 * reordering a field changes every call site. Boolean wrapper fields can be null, but primitive
 * boolean fields cannot and are passed explicitly.
 */
@Data
@AllArgsConstructor
public class ChatAgentSlashCommand {
    // 斜杠命令的唯一标识符。
    private  String id;
    // 斜杠命令的名称。
    private  String name;
    // 标记一个虚拟斜杠命令
    private  Boolean virtual;
    // 斜杠命令的系统提示。
    private  String systemPrompt;
    // 额外的系统提示。
    private  String additionalSystemPrompt;
    // 斜杠命令的提示。
    private  String prompt;
    // 指示此命令是否与诊断信息相关。
    private  Boolean diagnostics;
    // 指示是否需要历史信息作为背景。
    private  Boolean history;
    // 斜杠命令的自然语言描述。
    private  String description;
    // 指示是否应该重新填充。
    private  Boolean shouldRepopulate;
    // 后续提示的占位符。
    private  String followupPlaceholder;
    // 发送的最大历史消息数量。
    private  Integer maxHistoryMessageCount;
    // 内容引用信息。
    private  SlashCommand.ContentReference contentReference;
    // 上下文查询条件。
    private  SlashCommand.ContextQueryCondition contextQueryCondition;
    // 消息模板
    private  List<SlashCommand.MessageTemplate> messageTemplates;
    // 是否禁用命令
    private boolean disable;
    // 是否显示主要语言。
    private boolean showMainLanguage;
    // 是否使用小型模型。
    private boolean useTinyModel;
    // 是否禁用语言区域指令。
    private boolean disableLocaleInstruction;
    // 使用的模型
    private String model;
    // 与此命令相关联的文本模板。
    private Templates templates;
    // 虚拟提示
    private String dummyPrompt;
    // 是否自动建议选择器
    private boolean autoSuggestSelector;
    // 是否从本地返回响应
    private Boolean isLocalResponse;
    // 是否禁用问题推荐
    private  boolean disableQuestionRecommendation;

    /**
     * Static constants are set once from the enum's toString when the class loads. Lombok leaves
     * them out of the constructor, equals and hashCode.
     */
    public static final String SLASH_COMMAND_CODE_FIX = CodeSlashType.FIX.toString();
    public static final String SLASH_COMMAND_CODE_REVIEW = CodeSlashType.CODE_REVIEW.toString();
    public static final String SLASH_COMMAND_DEFAULT = "";

}
