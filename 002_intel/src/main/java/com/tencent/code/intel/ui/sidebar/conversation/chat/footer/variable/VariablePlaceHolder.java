/*
 * Contract for an item that can be offered as a variable, exposing a placeholder text and its
 * description.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable;

public interface VariablePlaceHolder {
    /**
     * 获取变量占位符
     *
     * @return 变量占位符
     */
    String getPlaceHolder();

    /**
     * 获取变量占位符的说明
     *
     * @return 变量占位符的说明
     */
    String getDescription();
}
