/*
 * String tags naming where a chat message came from: the user, a code action, an agent action
 * result, a codebase variable or an event.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.constant;

public class ChatSource {
    public static final String CHAT_SOURCE_TTW = "event/2023-tech-week";

    public static final String CHAT_SOURCE_USER = "user";

    public static final String CHAT_SOURCE_CODE = "codeAction";
    //chat agent action结果消息发送
    public static final String CHAT_AGENT_ACTION_RESULT = "chat-agent-action-result";
    //chat agent codebase variable
    public static final String CHAT_CODEBASE = "codebase";
}
