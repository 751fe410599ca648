/*
 * Holds one knowledge base's id with its references; Lombok adds accessors, equality and toString.
 */
package com.tencent.code.intel.bean.item.contextvariable;

import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeReference;
import lombok.Data;

import java.util.List;

/**
 * 知识库
 */
@Data
public class KnowledgeBaseContextVariableValue {
    /**
     * 知识库id
     */
    private String knowledgeBaseId;

    /**
     * 知识库引用
     */
    private List<KnowledgeReference> references;

    /**
     * The only constructor, so no no-arg form exists; the list is stored as given.
     */
    public KnowledgeBaseContextVariableValue(String knowledgeBaseId, List<KnowledgeReference> references) {
        this.knowledgeBaseId = knowledgeBaseId;
        this.references = references;
    }
}
