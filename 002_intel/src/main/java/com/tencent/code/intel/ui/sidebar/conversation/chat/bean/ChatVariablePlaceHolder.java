/*
 * Lists the variable kinds a chat prompt can name, pairing each lowercase keyword with a Chinese
 * description for display. Both values are fixed at construction and read through the getters.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

public enum ChatVariablePlaceHolder {

    FILE("file", "指定某文件，可多次使用"),
    EDITOR("editor", "指定编辑区内容"),
    DIFF("diff", "变更代码");

    private final String placeHolder;
    private final String description;

    ChatVariablePlaceHolder(String placeHolder, String description) {
        this.placeHolder = placeHolder;
        this.description = description;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public String getDescription() {
        return description;
    }
}
