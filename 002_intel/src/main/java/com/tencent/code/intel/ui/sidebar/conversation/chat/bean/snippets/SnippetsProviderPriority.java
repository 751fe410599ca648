/*
 * Integer priorities for snippet providers: the full path at 1000 and related-content snippets at
 * 100.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets;

public enum SnippetsProviderPriority {
    /**
     * 提供全路径
     */
    PATH(1000),
    /**
     * 所有的关联内容代码片段
     */
    RELATED(100),

    ;

    private final int priority;

    /**
     * Each constant fixes its number here, and getPriority returns it unchanged.
     */
    SnippetsProviderPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
