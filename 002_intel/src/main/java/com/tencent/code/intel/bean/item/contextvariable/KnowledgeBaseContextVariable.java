/*
 * Groups several knowledge-base values under one knowledgeBase context variable, passing the list
 * through unchanged.
 */
package com.tencent.code.intel.bean.item.contextvariable;

import java.util.List;

public class KnowledgeBaseContextVariable extends ContextVariable<List<KnowledgeBaseContextVariableValue>> {

    public KnowledgeBaseContextVariable(List<KnowledgeBaseContextVariableValue> value) {
        super(ContextVariableType.knowledgeBase.toString(), value);
    }
}
