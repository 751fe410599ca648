/*
 * Text to put on the clipboard.
 */
package com.tencent.code.intel.ui.sidebar.conversation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Data
public class CopyBean extends Message<CopyBean.Copy> {
    public static final String COMMAND = "gongfeng/copy-content";

    /**
     * The text becomes the only field of the Copy payload.
     */
    public CopyBean(String content) {
        super(new Copy(content));
    }

    /**
     * This is the override that Message requires, not a Lombok getter. It always returns the fixed
     * command.
     */
    @Override
    public String getCommand() {
        return COMMAND;
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Copy {
        private String content;
    }
}
