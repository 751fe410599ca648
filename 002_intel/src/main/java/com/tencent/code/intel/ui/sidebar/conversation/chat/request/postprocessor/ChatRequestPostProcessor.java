/*
 * Pairs support, which decides whether a step applies to a chat context and request, with process,
 * which changes that request in place.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;

public interface ChatRequestPostProcessor {
    boolean support(ChatAgentContext context, ChatAgentRequest request);

    void process(ChatAgentContext context, ChatAgentRequest request);
}
