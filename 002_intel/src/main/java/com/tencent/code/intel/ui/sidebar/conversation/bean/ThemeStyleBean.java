/*
 * The IDE theme the chat view is to follow.
 */
package com.tencent.code.intel.ui.sidebar.conversation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class ThemeStyleBean {
    private THEME theme;

    public enum THEME {
        DARK, LIGHT
    }
}
