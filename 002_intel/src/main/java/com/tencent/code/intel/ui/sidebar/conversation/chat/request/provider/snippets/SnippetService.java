/*
 * Computes the code snippets to attach for a chat agent context; SnippetServiceImp implements it
 * by combining the path and related-code providers.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.snippets;

import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.CodeSnippet;

import java.util.List;

public interface SnippetService {
    List<CodeSnippet> calculateSnippets(ChatAgentContext context);
}
