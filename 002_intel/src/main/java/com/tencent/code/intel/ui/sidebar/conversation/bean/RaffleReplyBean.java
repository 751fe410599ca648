/*
 * A reply of the system, not of the assistant, shown in the chat.
 */
package com.tencent.code.intel.ui.sidebar.conversation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Data
public class RaffleReplyBean extends Message<RaffleReplyBean.RaffleReply> {
    public static final String COMMAND = "chat/system-reply";

    /**
     * The reply text becomes the single field of the RaffleReply payload.
     */
    public RaffleReplyBean(String reply) {
        super(new RaffleReply(reply));
    }

    /**
     * Always returns the system-reply command, which marks the text as coming from the system.
     */
    @Override
    public String getCommand() {
        return COMMAND;
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class RaffleReply {
        private String reply;
    }
}
