/*
 * Holds a flat set of on/off switches for optional product behaviors, one primitive boolean per
 * feature. Lombok @Data generates the getters, setters, equals, hashCode and toString. Because no
 * field is final, the implicit no-argument constructor remains, so every switch starts out false
 * until a setter turns it on.
 */
package com.tencent.code.intel.bean.product;

import lombok.Data;

/**
 * Because every field is a primitive boolean, Lombok names each getter with an is prefix rather
 * than get, so the code review switch is read through isCodeReviewEnabled().
 */
@Data
public class FeatureToggles {
    /**
     * Like every switch here, this field can never hold null, and it reads false when nothing sets
     * it.
     */
    private boolean alternateMessage;
    private boolean systemToUserRequestPostProcessor;

    private boolean generateConversationTitle;

    // 开启补齐代码缩进的修复
    private boolean completionIndentFixEnabled;

    // 返回结果后出现评价
    private boolean rateAssistantEnabled;

    // 代码走查按钮
    private boolean codeReviewEnabled;

    // 代码走查用Chat接口
    private boolean codeReviewByChat;

    // 代码走查后显示反馈按钮
    private boolean codeReviewReportEnabled;

    // 工蜂侧代码走查反馈功能
    private boolean codeReviewGongfengFeedbackEnabled;

    // 是否启用插件内修复点
    private boolean codeReviewInternalFixEnabled;

    // 提交信息生成按钮
    private boolean commitMessageEnabled;

    // 提交信息生成的反馈功能
    private boolean commitMessageFeedbackEnabled;

    // 提交信息生成结果后显示反馈按钮
    private boolean commitMessageReportEnabled;

    // 提交信息从Chat系列接口获取
    private boolean commitMessageChatProcessor;

    // 1024 技术日
    private boolean techDay1024Enabled;

    // Chat 附加信息中扩展选区
    private boolean expandSelectionInChatExtraEnabled;

    // 智研链路追踪
    private boolean zhiyanTraceEnabled;

    // 【诊断模式】返回信息增加更多诊断信息
    private boolean serverResponseDiagnosticEnabled;

    // Chat菜单选项 选中代码功能
    private boolean chatSelectionEnabled;

    // Chat 多选功能
    private boolean multiChatSelectionEnabled;

    // 内联 Chat 附加菜单
    private boolean inlineChatAdditionMenuEnable;

    // 默认在chat选择代码时自动添加当前文件到上下文
    private boolean chatSelectionAutoAddCurrentFileEnabled;

    // Chat 输入检查
    private boolean chatInputCheckEnable;

    // 精简UI
    private boolean chatSimpleUILayoutOperationEnabled;

    // 内部 apply 代码
    private boolean innerApplyCodeEnabled;

    // 优化代码
    private boolean optimizeCodeEnabled;

    // 内联编辑能力
    private boolean inlineChatEditEnable;

    // Chat 幽灵光标装饰
    private boolean chatGhostCursorDecoratorEnabled;

    // Chat 输入中工蜂选中文件操作
    private boolean chatInputGongfengSelectedFileAction;
}
