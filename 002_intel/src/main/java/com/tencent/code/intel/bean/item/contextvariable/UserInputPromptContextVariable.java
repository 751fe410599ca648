/*
 * Wraps the raw prompt text as a userInputPrompt context variable.
 */
package com.tencent.code.intel.bean.item.contextvariable;

/**
 * 为用户输入的prompt封装
 */
public class UserInputPromptContextVariable extends ContextVariable<String> {

    public UserInputPromptContextVariable(String value) {
        super(ContextVariableType.userInputPrompt.toString(), value);
    }
}
