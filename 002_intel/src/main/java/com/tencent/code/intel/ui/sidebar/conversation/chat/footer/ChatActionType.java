/*
 * Lists the kinds of chat input action, and pairs each one with the lowercase text key that
 * identifies it as a string.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer;

public enum ChatActionType {
    // 系统斜杠命令
    SLASH("slash"),
    // Agent command
    AGENT("agent"),
    VARIABLE("variable"),
    KNOWLEDGE_BASE("knowledge"),
    CODEBASE("codebase"),
    //选择打开的文件
    FILE("file"),
    //选择当前编辑器文件
    EDITOR("editor"),
    // 选择Diff文件
    DIFF("diff"),
    VAR_SEARCH("var_search"),
    ;


    private final String text;
    ChatActionType(String text) {
        this.text = text;
    }
    public String getText() {
        return text;
    }
    /**
     * Searches the constants in declaration order for an exact, case-sensitive text match. Unknown
     * text returns null rather than throwing, and so does null text.
     */
    public static ChatActionType fromText(String text) {
        for (ChatActionType value : values()) {
            if (value.getText().equals(text)) {
                return value;
            }
        }
        return null;
    }
}
