/*
 * Defines the identifier of the default slash command, the string "default".
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.constant;

public class ChatSlashCommandConst {
    //默认问答
    public static final String SLASH_COMMAND_DEFAULT = "default";
}
