/*
 * Lets Copilot completion take over the lookup's left-arrow action. It asks GFCopilotService to
 * show the previous completion, and only when that call reports false does the normal left-handler
 * behaviour run.
 */
package com.tencent.code.intel.handle;

import com.intellij.codeInsight.lookup.impl.LookupActionHandler;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.manager.LogManager;

import org.jetbrains.annotations.NotNull;

/**
 * code left handle
 *
 */
public class CodeLeftHandler extends LookupActionHandler.LeftHandler {

    public CodeLeftHandler(EditorActionHandler originalHandler) {
        super(originalHandler);
    }

    @Override
    public void doExecute(@NotNull Editor editor, Caret caret, DataContext dataContext) {
        LogManager.info(this.getClass(), "handle--left");
        // A true result means the key switched suggestions, so the default left action is skipped.
        // The caret moves only when there was nothing to switch to.
        if (!GFCopilotService.getInstance().previousCompletion(editor)) {
            super.doExecute(editor, caret, dataContext);
        }
    }
}
