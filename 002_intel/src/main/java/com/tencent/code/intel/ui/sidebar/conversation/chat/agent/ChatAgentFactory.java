/*
 * Maps an agent configuration to an implementation by exact name: "trpc-go" and "inlineChat" get
 * their own classes, and any other name, including null, gets DefaultAgentImpl.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.agent;

import com.tencent.code.intel.bean.product.Agent;

public class ChatAgentFactory {

    public ChatAgent createChatAgent(Agent agentConfig) {
        if ("trpc-go".equals(agentConfig.getName())) {
            return new TRPCGOAgentImpl(agentConfig);
        }

        if ("inlineChat".equals(agentConfig.getName())) {
            return new InlineChatAgentImpl(agentConfig);
        }

        return new DefaultAgentImpl(agentConfig);
    }
}
