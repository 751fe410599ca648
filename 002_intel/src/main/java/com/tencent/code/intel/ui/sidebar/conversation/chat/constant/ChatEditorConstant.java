/*
 * Defines one constant, a default chat editor font size of 12.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.constant;

public class ChatEditorConstant {
    public static final int DEFAULT_FONT_SIZE = 12;
}
