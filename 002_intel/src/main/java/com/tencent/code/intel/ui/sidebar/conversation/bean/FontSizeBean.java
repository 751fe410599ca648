/*
 * Wraps a font size in a Message under the change-font-size command. The int constructor builds
 * the FontSize payload for the superclass, and getCommand always returns COMMAND.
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
public class FontSizeBean extends Message<FontSizeBean.FontSize> {
    public static final String COMMAND = "gongfeng/change-font-size";

    public FontSizeBean(int size) {
        super(new FontSize(size));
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
    public static class FontSize {
        /**
         * This is a plain int with no range check here, so zero or negative sizes pass through
         * unchanged.
         */
        private int size;
    }
}
