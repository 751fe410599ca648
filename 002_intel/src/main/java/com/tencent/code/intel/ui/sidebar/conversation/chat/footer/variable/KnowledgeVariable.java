/*
 * A variable for a knowledge base whose payload is a KnowledgeBase, identified by the base's name
 * and not by a category display name. The no-arg constructor leaves the payload null, so it must
 * be set before getIdentifier or toString is called.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable;

import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeBase;

/**
 * 知识库变量 @知识库名
 *
 */
public class KnowledgeVariable extends AbstractVariable implements Variable {

    public KnowledgeVariable(KnowledgeBase knowledgeBase, int startOffset, int endOffset) {
        super(knowledgeBase, startOffset, endOffset);
    }

    public KnowledgeVariable() {
        super(null, 0, 0);
    }

    @Override
    public String getIdentifier() {
        // The payload must be a KnowledgeBase, because the raw field is cast here.
        return ((KnowledgeBase) selectedVariable).getName();
    }

    @Override
    public String toString() {
        return "KnowledgeVariable{" +
                "selectedVariable=" + selectedVariable.toString() +
                ", startOffset=" + startOffset +
                ", endOffset=" + endOffset +
                '}';
    }
}
