/*
 * Defines the chat-completion request message: a Message subclass whose command is fixed to
 * COMMAND and whose payload type is the nested FetchChatCompletion. The payload holds the request
 * options, the conversation and message identifiers, two message lists (the older ChatMessage list
 * and the newer ChatMessageV3 list), code references, context variables, and command-specific
 * extras for chat and review-commit. Equality and hashing include the superclass state because
 * callSuper is set.
 */
package com.tencent.code.intel.ui.sidebar.conversation.bean;

import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.item.ChatMessageV3;
import com.tencent.code.intel.bean.item.ChatRequestExtras;
import com.tencent.code.intel.bean.item.CodeReferencesBean;
import com.tencent.code.intel.bean.item.ReviewCommitRequestExtras;
import com.tencent.code.intel.bean.item.contextvariable.ContextVariable;
import com.tencent.code.intel.common.Constant;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 请求聊天补全参数传输结构
 */
@EqualsAndHashCode(callSuper = true)
@ToString
public class FetchChatCompletionBean extends Message<FetchChatCompletionBean.FetchChatCompletion> {

    /**
     * Command identifier returned by getCommand. The Done and Fail beans use the same prefix with
     * their own suffixes, so the three strings must stay distinct.
     */
    public static final String COMMAND = "gongfeng/fetch-chat-completion";

    @Override
    public String getCommand() {
        return COMMAND;
    }

    /**
     * Lombok generates the accessors, equals, hashCode and toString. The all-arguments constructor
     * takes every field in declaration order, so reordering or adding fields changes its
     * signature. It also assigns chatSource from its argument, so the "user" default applies only
     * when the no-argument constructor is used. Getter names keep the underscores, for example
     * getMax_tokens.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class FetchChatCompletion {
        /**
         * 最大输出token数量
         */
        private int max_tokens;

        /**
         * 消息列表（旧版）
         */
        private List<ChatMessage> messages;

        /**
         * 是否开启流
         */
        private boolean stream;

        /**
         * 随机种子
         */
        private long seed;

        /**
         * 唯一标记
         */
        private String trace;

        /**
         * 消息ID
         */
        private String message_id;

        /**
         * 消息ID（别名）
         */
        private String chat_message_id;

        /**
         * 对话ID
         */
        private String conversation_id;

        /**
         * 是否添加选择内容提示
         * 默认为false
         */
        private boolean prependSelectionPrompt;

        /**
         * 任务ID
         */
        private int taskId;

        /**
         * 消息来源
         */
        private String chatSource = "user";

        /**
         * 代码动作类型
         */
        private String codeActionType;

        /**
         * 话题标签
         */
        private String topic;

        /**
         * 用户输入的具体指令
         */
        private String instruction;

        /**
         * 指令命令
         */
        private Constant.CHAT_CMD chatCmd;

        /**
         * 引用列表
         */
        private List<CodeReferencesBean> references;

        /**
         * 模型选择
         */
        private String model;

        /**
         * 接口超时时长
         */
        private int timeout;

        /**
         * 额外参数（用于review-commit命令）
         */
        private ReviewCommitRequestExtras extra;

        /**
         * 额外参数（用于chat命令）
         */
        private ChatRequestExtras chatExtra;

        /**
         * 上下文变量列表
         */
        private List<ContextVariable> contextVariables;

        /**
         * 消息列表（新版）
         */
        private List<ChatMessageV3> messagesV3;

    }
}
