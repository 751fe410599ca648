/*
 * Sends an empty Ready payload as a Message under the $/ready command, and the no-arg constructor
 * always supplies a fresh Ready.
 */
package com.tencent.code.intel.ui.sidebar.conversation.bean;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@Data
public class ReadyBean extends Message<ReadyBean.Ready> {
    public static final String COMMAND = "$/ready";

    public ReadyBean() {
        super(new Ready());
    }

    @Override
    public String getCommand() {
        return COMMAND;
    }

    /**
     * Because it has no fields, every Ready compares equal to every other under the generated
     * equals.
     */
    @EqualsAndHashCode
    @Data
    @ToString
    public static class Ready {

    }
}
