/*
 * Where a chat request was triggered from. Each constant pairs a short value with a description.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

/**
 * chat request extras的来源 enum
 */
public enum ChatRequestExtrasSource {

    CHAT("chat", "用户聊天区输入触发"),
    FLOAT_SHORTCUT("float-shortcut", "用户从悬浮快捷入口触发"),
    MENU_SHORTCUT("menu-shortcut", "用户从右键菜单快捷入口触发"),
    FOLLOW_UP_SHORTCUT("follow-up-shortcut", "用户点击follow up推荐问题触发"),
    CODE_LEN_SHORTCUT("code-len-shortcut", "用户从函数前的快捷入口触发"),
    LIGHT_SHORTCUT("light-shortcut", "用户点击小灯泡触发");

    private final String value;
    private final String description;

    // Constructor
    ChatRequestExtrasSource(String value, String description) {
        this.value = value;
        this.description = description;
    }

    /**
     * Returns the short value, so string conversion gives "float-shortcut" rather than
     * FLOAT_SHORTCUT.
     */
    @Override
    public String toString() {
        return this.value;
    }

    public String getValue() {
        return this.value;
    }

    public String getDescription() {
        return this.description;
    }
}
