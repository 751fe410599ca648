/*
 * Contract for sources of related files: RelatedSnippetProvider sorts them by getPriority
 * descending, skips those whose support is false, and gathers getFiles results.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.snippets;

import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.RelatedFile;

import java.util.List;

public interface RelatedFileProvider {
    int getPriority();
    boolean support(ChatAgentContext context);
    List<RelatedFile> getFiles(ChatAgentContext context);
}
