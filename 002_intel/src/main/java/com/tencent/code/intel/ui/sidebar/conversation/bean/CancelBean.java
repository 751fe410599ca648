/*
 * Asks to stop the running request of the given task; command names the kind of request.
 */
package com.tencent.code.intel.ui.sidebar.conversation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Data
public class CancelBean extends Message<CancelBean.Cancel> {
    public static final String COMMAND = "$/cancel";

    public CancelBean(int taskId, String command) {
        super(new Cancel(taskId, command));
    }

    @Override
    public String getCommand() {
        return COMMAND;
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Cancel {
        private int taskId;
        private String command;
    }
}
