/*
 * One entry of the slash command list: the command and the agent it belongs to, each with the
 * text put into the input when it is chosen (for example "@agent " and "/command "), and the
 * command's description.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ChatAgentSlashItem {
    private String id;
    private String command;
    private String commandText;
    private String description;
    private String agent;
    public String agentText;
    private boolean autoSuggestSelector;
    private Boolean isLocalResponse;
}
