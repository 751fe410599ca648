/*
 * Holds the single-character prefixes that mark a local command, an agent mention and a variable
 * in chat input.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.constant;

public class ChatActionConstant {
    // 轻量化本地命令前缀
    public static final Character COMMAND_PREFIX = '/';
    // @Agent智能体前缀
    public static final Character AGENT_PREFIX = '@';
    // 变量前缀
    public static final Character VARIABLE_PREFIX = '#';
}
