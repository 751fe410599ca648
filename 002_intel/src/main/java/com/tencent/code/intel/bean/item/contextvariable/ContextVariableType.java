/*
 * Lists the kinds of context variable, each carrying a text equal to its constant name.
 */
package com.tencent.code.intel.bean.item.contextvariable;

/**
 * 上下文变量类型
 */
public enum ContextVariableType {
    /**
     * 用户输入的prompt
     */
    userInputPrompt("userInputPrompt"),

    /**
     * 活跃编辑器
     */
    activeEditor("activeEditor"),

    /**
     * 知识库
     */
    knowledgeBase("knowledgeBase");


    private final String value;

    ContextVariableType(String value) {
        this.value = value;
    }

    /**
     * Subclasses pass toString(), the constant name, not this text; both spellings match today.
     */
    public String getText() {
        return value;
    }
}
