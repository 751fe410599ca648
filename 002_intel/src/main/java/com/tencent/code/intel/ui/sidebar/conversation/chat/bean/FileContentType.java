/*
 * Tells whether the context holds a selected code block or a whole file.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

public enum FileContentType {
    CODE_BLOCK,
    FULL_FILE
}
