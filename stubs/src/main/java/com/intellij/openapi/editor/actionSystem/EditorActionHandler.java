// Stand-in for the host API (com.intellij.openapi.editor.actionSystem.EditorActionHandler): only what the plug-in uses.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;

public abstract class EditorActionHandler {
    protected boolean isEnabledForCaret(Editor editor, Caret caret, DataContext dataContext) {
        return true;
    }

    protected abstract void doExecute(Editor editor, Caret caret, DataContext dataContext);

    public boolean executeInCommand(Editor editor, DataContext dataContext) {
        return true;
    }

    public final boolean isEnabled(Editor editor, Caret caret, DataContext dataContext) {
        return isEnabledForCaret(editor, caret == null ? editor.getCaretModel().getPrimaryCaret() : caret, dataContext);
    }

    /**
     * doExecute runs once with the caret given, even when it is null; a platform handler built to
     * run for each caret loops over all carets instead.
     */
    public final void execute(Editor editor, Caret caret, DataContext dataContext) {
        doExecute(editor, caret, dataContext);
    }
}
