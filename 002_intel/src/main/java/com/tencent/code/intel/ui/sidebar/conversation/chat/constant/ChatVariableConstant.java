/*
 * String names for the diff and knowledge chat variables.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.constant;

public class ChatVariableConstant {
    //diff变量
    public static final String VARIABLE_DIFF = "diff";
    //知识引用变量
    public static final String VARIABLE_KNOWLEDGE = "knowledge";
}
