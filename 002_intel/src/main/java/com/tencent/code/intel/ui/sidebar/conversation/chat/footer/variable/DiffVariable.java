/*
 * A variable for a diff whose payload is a VariableCategory, identified by that category's display
 * name. An instance made with the no-arg constructor needs its category set through
 * setSelectedPlaceHolder before getIdentifier or toString can work.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable;

import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.VariableCategory;

/**
 * Diff 变量
 *
 */
public class DiffVariable extends AbstractVariable implements Variable {
    public DiffVariable(VariableCategory variableCategory, int startOffset, int endOffset) {
        super(variableCategory, startOffset, endOffset);
    }

    public DiffVariable() {
        super(null, 0, 0);
    }

    @Override
    public String getIdentifier() {
        // Casts the raw payload, so the payload must be a VariableCategory and not null.
        return ((VariableCategory) selectedVariable).getDisplayName();
    }

    @Override
    public String toString() {
        return "DiffVariable{" +
                "selectedVariable=" + selectedVariable.toString() +
                ", startOffset=" + startOffset +
                ", endOffset=" + endOffset +
                '}';
    }
}
