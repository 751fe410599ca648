/*
 * Builds a message that asks for a new chat session, carrying a prompt, an action id and a code
 * action type as its payload. The no-argument constructor leaves the payload unset.
 */
package com.tencent.code.intel.ui.sidebar.conversation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class CreateNewSessionBean extends Message<CreateNewSessionBean.CreateNewSession> {
    /**
     * getCommand always returns this one value, whatever the payload.
     */
    public static final String COMMAND = "gongfeng/create-new-chat-session";

    /**
     * Wraps the three strings into one CreateNewSession payload and passes it to the Message
     * superclass.
     */
    public CreateNewSessionBean(String prompt,String actionId,String codeActionType) {
        super(new CreateNewSession(prompt,actionId,codeActionType));
    }

    @Override
    public String getCommand() {
        return COMMAND;
    }

    @Data
    @AllArgsConstructor
    public static class CreateNewSession {
        private String prompt;
        private String actionId;
        private String codeActionType;
    }
}
