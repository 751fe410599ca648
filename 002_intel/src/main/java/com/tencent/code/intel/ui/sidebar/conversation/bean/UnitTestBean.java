/*
 * Wraps a single cmd string in a UnitTest payload as a Message under the unit-test command. The
 * string constructor builds the payload for the superclass, and getCommand always returns COMMAND.
 */
package com.tencent.code.intel.ui.sidebar.conversation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Data
public class UnitTestBean extends Message<UnitTestBean.UnitTest> {

    public static final String COMMAND = "gongfeng/unit-test";

    /**
     * There is no null or empty check, so cmd is stored exactly as given.
     */
    public UnitTestBean(String cmd) {
        super(new UnitTest(cmd));
    }

    @Override
    public String getCommand() {
        return COMMAND;
    }

    @AllArgsConstructor
    @NoArgsConstructor
    @EqualsAndHashCode
    @Data
    @ToString
    public static class UnitTest {
        private String cmd;
    }
}
