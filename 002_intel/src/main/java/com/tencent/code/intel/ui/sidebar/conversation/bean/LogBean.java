/*
 * A line the chat view asks to write to the plug-in log.
 */
package com.tencent.code.intel.ui.sidebar.conversation.bean;

import lombok.Data;

@Data
public class LogBean {
    private String content;
}
