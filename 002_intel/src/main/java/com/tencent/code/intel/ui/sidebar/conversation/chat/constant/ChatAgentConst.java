/*
 * String identifiers for chat agents; the default agent uses the same value, "default", as the
 * default slash command constant.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.constant;

public class ChatAgentConst {
    //默认问答
    public static final String AGENT_DEFAULT = "default";
    //内联Chat问答
    public static final String AGENT_INLINE_CHAT = "inlineChat";
    //工作空间
    public static final String AGENT_WORKSPACE = "workspace";
    //trpc-go
    public static final String AGENT_TRPC_GO = "trpc-go";

    //1024
    public static final String AGENT_1024 = "1024";
    //QTA
    public static final String AGENT_QTA = "QTA";

}
