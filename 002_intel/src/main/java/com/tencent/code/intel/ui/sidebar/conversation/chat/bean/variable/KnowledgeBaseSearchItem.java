/*
 * A knowledge base to search, as a retrieval request names it.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class KnowledgeBaseSearchItem {
    private String id;
    private String name;
    private String type;
}
