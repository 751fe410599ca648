/*
 * An error message shown to the user in the chat.
 */
package com.tencent.code.intel.ui.sidebar.conversation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * With only a no-argument constructor, the payload stays null until it is set through setPayload
 * from Message.
 */
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Data
public class ShowErrorBean extends Message<ShowErrorBean.ShowError> {
    public static final String COMMAND = "chat/show-error";

    @Override
    public String getCommand() {
        return COMMAND;
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class ShowError {
        /**
         * The error text shown to the user.
         */
        private String message;
    }
}
