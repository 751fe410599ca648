/*
 * Defines a chat agent: a name, a slash-command provider, a follow-up provider for a given
 * context, and submit, which starts a request from a context and returns a handle that can cancel
 * it. isDefault marks the agent that ChatAgentManager prefers as the default.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.agent;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Cancellable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.FollowupProvider;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.SlashCommandProvider;

public interface ChatAgent {
    String  getName();
    SlashCommandProvider getSlashCommandProvider();
    FollowupProvider getFollowupProvider(ChatAgentContext ctx);
    Cancellable submit(Project project, ChatAgentContext ctx);
    Boolean isDefault();
    Boolean isVirtual();
}
