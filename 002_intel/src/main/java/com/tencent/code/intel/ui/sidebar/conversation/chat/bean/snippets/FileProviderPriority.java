/*
 * Fixed integer priorities for file providers, from open tabs at 1000 down to nearest files at
 * 800.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets;

public enum FileProviderPriority {
    /**
     * 提供openTabs
     */
    OPEN_TABS(1000),
    /**
     * 提供单元测试文件
     */
    TEST_FILE(950),
    /**
     * 提供 dependence 文件
     */
    DEPENDENCE(900),
    /**
     * 提供文件最近文件
     */
    NEAREST(800),
    /**
     * The lone semicolon closes the constant list so the field and constructor can follow.
     */
    ;

    private final int priority;

    FileProviderPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
