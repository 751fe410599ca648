/*
 * Code of an answer for which the insert menu is shown at the point x, y.
 */
package com.tencent.code.intel.ui.sidebar.conversation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Data
public class InsertBean extends Message<InsertBean.Insert> {
    public static final String COMMAND = "gongfeng/show-contextmenu";

    public InsertBean(int x, int y, String content, String language) {
        super(new Insert(x, y, content, language));
    }

    @Override
    public String getCommand() {
        return COMMAND;
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Insert {
        private int x;
        private int y;
        private String content;
        private String language;
    }
}
