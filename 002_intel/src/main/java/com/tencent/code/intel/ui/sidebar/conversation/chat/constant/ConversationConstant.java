/*
 * Size limits for conversations: title length, stored history count and history rounds sent per
 * message.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.constant;

public class ConversationConstant {
    public static final int MAX_CONVERSATION_TITLE_LEN = 50; // 多轮聊天标题最大长度
    public static final int MAX_HISTORY_COUNT = 50; // 最大保存多少条历史记录
    public static final int MAX_HISTORY_MESSAGE_COUNT = 8; // 发送消息的时候，历史记录最大支持携带的轮数
}
