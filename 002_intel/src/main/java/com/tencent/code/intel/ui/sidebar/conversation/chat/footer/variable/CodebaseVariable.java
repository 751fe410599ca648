/*
 * A variable for codebase context whose payload is a VariableCategory, identified by the
 * category's display name. The no-arg constructor leaves the payload null and the offsets at 0, so
 * a category must be set before getIdentifier or toString is called.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable;

import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.VariableCategory;

/**
 * 仓库上下文 @Codebase 变量类
 *
 */
public class CodebaseVariable extends AbstractVariable implements Variable {
    public CodebaseVariable() {
        super(null, 0, 0);
    }

    public CodebaseVariable(VariableCategory selectedVariableCategory, int startOffset, int endOffset) {
        super(selectedVariableCategory, startOffset, endOffset);
    }

    @Override
    public String getIdentifier() {
        // The payload field has a raw type, so it is cast here and must hold a VariableCategory.
        return ((VariableCategory) selectedVariable).getDisplayName();
    }

    @Override
    public String toString() {
        return "CodebaseVariable{" +
                "selectedVariable=" + selectedVariable.toString() +
                ", startOffset=" + startOffset +
                ", endOffset=" + endOffset +
                '}';
    }
}
