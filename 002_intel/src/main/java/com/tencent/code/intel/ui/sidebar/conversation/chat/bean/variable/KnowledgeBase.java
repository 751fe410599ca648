/*
 * A knowledge base the chat can search, as the language server lists it.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable;

import lombok.Data;

@Data
public class KnowledgeBase {
    private String id;
    private String name;
    private String description;
    private KnowledgeBaseType type;
}
