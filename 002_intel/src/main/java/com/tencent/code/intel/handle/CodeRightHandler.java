/*
 * Lets Copilot completion take over the lookup action wired to this handler, extending the same
 * LookupActionHandler.RightHandler base. It asks GFCopilotService to show the next completion and
 * falls back to the inherited behaviour only when that call returns false.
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
 * code right handle
 *
 */
public class CodeRightHandler extends LookupActionHandler.RightHandler {

    public CodeRightHandler(EditorActionHandler originalHandler) {
        super(originalHandler);
    }

    @Override
    public void doExecute(@NotNull Editor editor, Caret caret, DataContext dataContext) {
        LogManager.info(this.getClass(), "handle--right");
        // A true result means the next suggestion was shown and the key is consumed. Otherwise the
        // inherited handling runs unchanged.
        if (!GFCopilotService.getInstance().nextCompletion(editor)) {
            super.doExecute(editor, caret, dataContext);
        }
    }
}
