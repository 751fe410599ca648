/*
 * Tags an active-editor value with the activeEditor type name for the shared context-variable
 * base.
 */
package com.tencent.code.intel.bean.item.contextvariable;

public class ActiveEditorContextVariable extends ContextVariable<ActiveEditorContextVariableValue> {
    public ActiveEditorContextVariable(ActiveEditorContextVariableValue value) {
        super(ContextVariableType.activeEditor.toString(), value);
    }
}
