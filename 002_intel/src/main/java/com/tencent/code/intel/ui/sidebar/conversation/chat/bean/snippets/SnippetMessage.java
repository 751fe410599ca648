/*
 * Lombok bean pairing a SnippetType with the template string used for it.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets;

import lombok.Data;
import lombok.ToString;

@ToString
@Data
public class SnippetMessage {
    private SnippetType snippetType;
    private String template;
}
