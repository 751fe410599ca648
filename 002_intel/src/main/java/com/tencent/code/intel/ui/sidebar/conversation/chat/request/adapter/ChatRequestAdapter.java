/*
 * Sends one resolved ChatAgentRequest to a backend and returns a Cancellable handle for stopping
 * it.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.adapter;

import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Cancellable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;

public interface ChatRequestAdapter {
    Cancellable request(ChatAgentRequest request);
}
