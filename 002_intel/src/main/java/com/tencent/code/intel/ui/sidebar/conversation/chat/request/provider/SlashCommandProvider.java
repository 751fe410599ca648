/*
 * Supplies the available slash commands and resolves a typed command name to one of them.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider;

import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;

import java.util.List;

public interface SlashCommandProvider {
    public List<ChatAgentSlashCommand> provideSlashCommands();

    ChatAgentSlashCommand matchSlashCommand(String command);
}
