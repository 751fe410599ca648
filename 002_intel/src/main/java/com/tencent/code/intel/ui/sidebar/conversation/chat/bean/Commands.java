/*
 * Command name constants, plus a check that tells slash commands apart from plain chat commands.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;

public final class Commands {
    public static final String NORMAL = "normal";

    public static final String CLEAR = "clear";

    public static final String CODE_REVIEW = ChatAgentSlashCommand.SLASH_COMMAND_CODE_REVIEW;

    /**
     * Null or empty returns false, as do normal and clear; any other string, including CODE_REVIEW
     * or an unknown name, counts as a slash command.
     */
    public static boolean isSlashCommand(String command) {
        if (command == null || command.isEmpty()) {
            return false;
        }

        return switch (command) {
            case NORMAL, CLEAR -> false;
            default -> true;
        };
    }
}
