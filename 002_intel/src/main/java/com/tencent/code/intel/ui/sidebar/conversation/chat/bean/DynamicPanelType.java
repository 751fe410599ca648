/*
 * Kinds of dynamic panel: code, reasoning or HTML.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

public enum DynamicPanelType {
    CODE,
    REASONING,
    HTML
}
