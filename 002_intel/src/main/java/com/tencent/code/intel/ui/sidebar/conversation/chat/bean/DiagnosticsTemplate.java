/*
 * The prompt a fix command builds from a code problem; replacePrompt tells whether it replaces the
 * command's prompt or is added to it.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

import lombok.Data;

@Data
public class DiagnosticsTemplate {
    private String content;
    private boolean replacePrompt;
}
