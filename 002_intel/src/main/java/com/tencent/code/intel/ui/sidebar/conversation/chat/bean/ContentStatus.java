/*
 * Marks whether a piece of content is code or HTML.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

public enum ContentStatus {
    CODE,
    HTML
}
