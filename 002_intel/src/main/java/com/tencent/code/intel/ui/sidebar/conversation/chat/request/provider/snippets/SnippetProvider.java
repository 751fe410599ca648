/*
 * Contract for snippet sources: SnippetServiceImp orders them by getPriority descending, calls
 * getSnippets only when support is true, and fits results to a token budget.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.snippets;

import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.CodeSnippet;

import java.util.List;

public interface SnippetProvider {
    int getPriority();
    boolean support(ChatAgentContext context);
    List<CodeSnippet> getSnippets(ChatAgentContext context);
}
