/*
 * Enumerates the kinds of content a tab input can describe.
 */
package com.tencent.code.intel.apibridge.extension.extension.editortabs.data;

import com.alibaba.fastjson2.annotation.JSONField;

public enum TabInputKind {
    UnknownInput,
    TextInput,
    TextDiffInput,
    TextMergeInput,
    NotebookInput,
    NotebookDiffInput,

    CustomEditorInput,
    WebviewEditorInput,
    TerminalEditorInput,
    InteractiveEditorInput,
    ChatEditorInput,

    MultiDiffEditorInput;

    /**
     * Returns the ordinal, so UnknownInput is 0, and inserting or reordering constants changes the
     * number of every constant after that point.
     */
    @JSONField
    public int getValue() {
        return this.ordinal();
    }
}
