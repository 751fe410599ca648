/*
 * Constants of the chat: the built-in chat commands, the user operations that are reported and the
 * business areas a generated snippet can be shared to.
 */
package com.tencent.code.intel.common;

public class Constant {

    /**
     * Built-in chat commands: the title the question starts with, the topic the webview names it
     * by, the instruction sent to the model and the description shown beside the title.
     */
    public enum CHAT_CMD {
        NONE("", "", "", ""),
        CHECK_VULNERABILITIES("/check", "check_vulnerabilities", "Check the code for security vulnerabilities",
                "Check the selected code for vulnerabilities"),
        RAFFLE_ACTIVITY("/raffle", "raffle_activity", "Take part in the activity", "Take part in the activity"),
        GENERATION_LANGUAGE_GO("/go", "generation_language_go", "Write the code in Go", "Generate Go code");

        private final String title;
        private final String topic;
        private final String instruction;
        private final String description;

        CHAT_CMD(String title, String topic, String instruction, String description) {
            this.title = title;
            this.topic = topic;
            this.instruction = instruction;
            this.description = description;
        }

        public String getTitle() {
            return title;
        }

        public String getTopic() {
            return topic;
        }

        public String getInstruction() {
            return instruction;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * User operations reported to the language server; content is the reported name.
     */
    public enum USER_OP {
        NONE(""),
        TOP_MENU_GONGFENG_HELPER("top_menu_helper"),
        TOP_MENU_DOC("top_menu_doc"),
        TOP_MENU_FEEDBACK("top_menu_feedback"),
        NEW_CHAT("new_chat"),
        CLEAR_CUR_CONVERSATION("clear_current_conversation"),
        HISTORY("history"),
        EDIT_CONVERSATION_NAME("edit_conversation_name"),
        DELETE_CONVERSATION("delete_conversation"),
        IMPORT_CONVERSATION("import_conversation"),
        EXPORT_CONVERSATION("export_conversation"),
        INPUT_BOX_SEND("input_box_send"),
        INPUT_BOX_STOP("input_box_stop"),
        INPUT_AT("input_at"),
        INPUT_SLASH("input_slash"),
        RESPONSE_MESSAGE_COPY("response_message_copy"),
        RESPONSE_MESSAGE_REGENERATE("response_message_regenerate"),
        CLICK_FOLLOW_UP("click_follow_up"),
        CODE_BLOCK_APPLY("code_block_apply"),
        CODE_BLOCK_APPLY_ACCEPT("code_block_apply_accept"),
        CODE_BLOCK_APPLY_REJECT("code_block_apply_reject"),
        CODE_BLOCK_DIFF("code_block_diff"),
        INLINE_APPLY_ACCEPT_ALL("inline_apply_accept_all"),
        INLINE_APPLY_REJECT_ALL("inline_apply_reject_all"),
        INLINE_APPLY_ACCEPT_PART("inline_apply_accept_part"),
        INLINE_APPLY_REJECT_PART("inline_apply_reject_part");

        private final String content;

        USER_OP(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * Business areas offered when a generated snippet is shared: the name shown and the key sent.
     */
    public enum BUSINESS_AREA {
        FRONTEND("Frontend", "frontend"),
        BACKEND("Backend", "backend"),
        CLIENT("Client", "client"),
        DATA("Data", "data"),
        TEST("Test", "test"),
        OTHER("Other", "other");

        public final String name;
        public final String key;

        BUSINESS_AREA(String name, String key) {
            this.name = name;
            this.key = key;
        }
    }
}
