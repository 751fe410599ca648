/*
 * A variable for the current editor whose payload is a VariableCategory, named by its display
 * name. The no-arg constructor starts with a null payload at offsets 0..0, and getIdentifier and
 * toString both read the payload, so it must be set first.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable;

import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.VariableCategory;

/**
 * 当前编辑器关联变量 @Editor
 *
 */
public class EditorVariable extends AbstractVariable implements Variable {
    public EditorVariable(VariableCategory selectedVariableCategory, int startOffset, int endOffset) {
        super(selectedVariableCategory, startOffset, endOffset);
    }

    public EditorVariable() {
        super(null, 0, 0);
    }

    @Override
    public String getIdentifier() {
        // The cast needs the payload to be a VariableCategory.
        return ((VariableCategory) selectedVariable).getDisplayName();
    }

    @Override
    public String toString() {
        return "EditorVariable{" +
                "selectedVariable=" + selectedVariable.toString() +
                ", startOffset=" + startOffset +
                ", endOffset=" + endOffset +
                '}';
    }
}
