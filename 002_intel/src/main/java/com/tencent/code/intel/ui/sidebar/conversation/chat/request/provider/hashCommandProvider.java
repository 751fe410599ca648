/*
 * Declares the same two operations as SlashCommandProvider: listing slash commands and matching
 * one by command name.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider;

import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;

import java.util.List;

public interface hashCommandProvider {
    public List<ChatAgentSlashCommand> provideSlashCommands();

    ChatAgentSlashCommand matchSlashCommand(String command);
}
