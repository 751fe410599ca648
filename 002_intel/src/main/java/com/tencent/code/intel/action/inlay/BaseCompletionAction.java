/*
 * Editor action whose handler applies the visible inline completion in a mode fixed at
 * construction: ALL, LINE or WORD. Each run routes that mode to the matching GFCopilotService
 * accept method for the editor. Being an ICopilotAction lets CopilotActionsPromoter rank it ahead
 * of other actions on the same shortcut while inlays are shown.
 */
package com.tencent.code.intel.action.inlay;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorAction;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.api.ICopilotAction;
import com.tencent.code.intel.common.InlayAcceptMode;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.CompletionUtils;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

/**
 * Base action
 */
public class BaseCompletionAction extends EditorAction implements DumbAware, ICopilotAction {

    public BaseCompletionAction(InlayAcceptMode inlayAcceptMode) {
        super(new ApplyInlayHandler(inlayAcceptMode));
        // Asks the framework to resolve the data context for injected-language fragments too, so
        // the shortcut can apply inside them.
        setInjectedContext(true);
    }

    private static class ApplyInlayHandler extends EditorActionHandler {

        private final InlayAcceptMode inlayAcceptMode;

        public ApplyInlayHandler(InlayAcceptMode inlayAcceptMode) {
            this.inlayAcceptMode = inlayAcceptMode;
        }

        /**
         * Enabled only with a project, exactly one caret and at least one inlay of the language
         * server's completion; with two or more carets, or the bridge's completion shown, the
         * action is disabled, so the key is not consumed by it.
         */
        @Override
        protected boolean isEnabledForCaret(@NotNull Editor editor, @NotNull Caret caret, DataContext dataContext) {
            Project project = editor.getProject();
            return project != null && editor.getCaretModel().getCaretCount() == 1 &&
                    !CollectionUtils.isEmpty(InlayService.getInstance().getAllInlays()) && CompletionUtils.getSolution() != null;
        }

        /**
         * Returning false tells EditorAction not to wrap doExecute in a command of its own.
         */
        @Override
        public boolean executeInCommand(@NotNull final Editor editor, final DataContext dataContext) {
            return false;
        }

        @Override
        protected void doExecute(@NotNull final Editor editor, @Nullable final Caret caret, final DataContext dataContext) {
            LogManager.info(getClass(), "AbstractCopilotApplyInlayAction:" + inlayAcceptMode.toString());
            // The mode decides which accept method runs; any other mode value is only logged.
            if (inlayAcceptMode == InlayAcceptMode.ALL) {
                GFCopilotService.getInstance().acceptAll(editor);
            } else if (inlayAcceptMode == InlayAcceptMode.LINE) {
                GFCopilotService.getInstance().acceptByLine(editor);
            } else if (inlayAcceptMode == InlayAcceptMode.WORD) {
                GFCopilotService.getInstance().acceptByWord(editor);
            }
        }
    }
}
