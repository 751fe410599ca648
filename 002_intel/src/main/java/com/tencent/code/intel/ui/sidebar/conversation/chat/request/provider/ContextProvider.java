/*
 * Contract for components that inspect the chat context and append zero or more context variables
 * to a shared list.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider;

import com.tencent.code.intel.bean.item.contextvariable.ContextVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;

import java.util.List;

public interface ContextProvider<T> {
    public void provide(ChatAgentContext context, List<ContextVariable> contextVariables);
}
