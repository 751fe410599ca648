/*
 * Gathers snippets from the path and related-code providers, highest priority first, and packs
 * them into half of a 3072-token budget. RegexUtils.getTokenNum sizes each snippet's text. A
 * snippet that does not fit is skipped while later smaller ones can still be taken, and collection
 * stops as soon as the budget reaches zero. The providers are held in a fixed list, so each call
 * reuses the same instances.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.snippets;

import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.CodeSnippet;
import com.tencent.code.intel.util.RegexUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class SnippetServiceImp implements SnippetService {
    private final int MAX_TOKENS = 3072;
    /**
     * The order of this list does not matter, because calculateSnippets sorts the providers by
     * priority.
     */
    private final List<SnippetProvider> snippetProviders = List.of(
            // 机器路径
            new PathSnippetProvider(),
            // 上下文附属信息
            new RelatedSnippetProvider()
    );

    @Override
    public List<CodeSnippet> calculateSnippets(ChatAgentContext context) {
        List<CodeSnippet> finalSnippets = new ArrayList<>();
        // snippet可用的token空间
        int additionalTokenSpace = MAX_TOKENS / 2;
        List<SnippetProvider> sortedProviders = snippetProviders.stream().sorted(Comparator.comparing(SnippetProvider::getPriority).reversed()).collect(Collectors.toList());
        for (SnippetProvider provider : sortedProviders) {
            if (!provider.support(context)) {
                continue;
            }
            List<CodeSnippet> snippets = provider.getSnippets(context);
            for (CodeSnippet snippet : snippets) {
                if (additionalTokenSpace <= 0) {
                    break;
                }
                // Only the snippet body is counted. A title, such as the one the path snippet
                // carries, does not consume budget.
                int snippetTokenLength = RegexUtils.getTokenNum(snippet.getSnippet());
                // 放不下当前snippet，跳过
                if (snippetTokenLength > additionalTokenSpace) {
                    continue;
                }
                additionalTokenSpace -= snippetTokenLength;
                finalSnippets.add(snippet);
            }
            // The inner break leaves only the snippet loop, so this check stops later providers
            // from being called at all.
            if (additionalTokenSpace <= 0) {
                break;
            }
        }
        return finalSnippets;
    }

}
