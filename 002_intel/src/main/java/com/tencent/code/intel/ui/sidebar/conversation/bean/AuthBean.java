/*
 * Tells the chat view who is signed in and what the account may use.
 */
package com.tencent.code.intel.ui.sidebar.conversation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * callSuper makes equals and hashCode include the payload held in Message.
 */
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Data
public class AuthBean extends Message<AuthBean.Auth> {
    /**
     * Returned by getCommand, so the chat view can tell this message kind apart from others.
     */
    public static final String COMMAND = "gongfeng/webview-auth";

    /**
     * Wraps user, token and permissions in a single Auth payload.
     */
    public AuthBean(String user, String token, List<String> permissions) {
        super(new Auth(user, token, permissions));
    }

    @Override
    public String getCommand() {
        return COMMAND;
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Auth {
        private String user;
        private String token;
        private List<String> permissions;
    }
}
