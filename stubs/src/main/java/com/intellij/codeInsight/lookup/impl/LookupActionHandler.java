// Stand-in for the host API (com.intellij.codeInsight.lookup.impl.LookupActionHandler): only what the plug-in uses.
package com.intellij.codeInsight.lookup.impl;

import com.intellij.codeInsight.lookup.LookupManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;

/** Editor action handlers that act on an open completion list and otherwise pass the action on. */
public abstract class LookupActionHandler extends EditorActionHandler {
    protected final EditorActionHandler originalHandler;

    protected LookupActionHandler(EditorActionHandler originalHandler) {
        this.originalHandler = originalHandler;
    }

    @Override
    protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {
        if (LookupManager.getActiveLookup(editor) == null) {
            originalHandler.execute(editor, caret, dataContext);
        }
    }

    public static class LeftHandler extends LookupActionHandler {
        public LeftHandler(EditorActionHandler originalHandler) {
            super(originalHandler);
        }
    }

    public static class RightHandler extends LookupActionHandler {
        public RightHandler(EditorActionHandler originalHandler) {
            super(originalHandler);
        }
    }
}
