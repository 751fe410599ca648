/*
 * Chat code block actions; toString returns each one's lowercase identifier string, which for
 * APP_TO_PATH_FILE is apply_to_path_file.
 */
package com.tencent.code.intel.action.chat.codeaction;

public enum ChatCodeBlockActionType {
    COPY("copy"),
    INSERT_TO_CURRENT_CURSOR("insert_to_current_cursor"),
    INSERT_TO_NEW_FILE("insert_to_new_file"),
    APP_TO_PATH_FILE("apply_to_path_file"),
    ;

    private final String action;

    ChatCodeBlockActionType(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return action;
    }
}
