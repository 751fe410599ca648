/*
 * Replaces the editor's Escape action so that pressing Escape first clears this plugin's UI and
 * then runs the default behaviour. doExecute closes the inline chat, calls
 * GFCopilotService.escAndRestore, hides the inlay hint sink, delegates to the wrapped handler,
 * disposes the static inline chat tip and shows the empty-line tip again. isEnabledForCaret
 * reports the action enabled whenever there is plugin state to clear, so Escape reaches doExecute
 * even when the wrapped handler alone would be disabled.
 */
package com.tencent.code.intel.handle;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.tencent.code.intel.apibridge.Decoration.DecorationService;
import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.ExtHostLanguageFeatures;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.impl.InlineChatService;
import com.tencent.code.intel.listener.CopilotEditorCaretListener;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;

import javax.annotation.Nullable;

/**
 * Code escape handler to override escape key listener and ensure all inlay hints are cleaned when escape key pressed
 **/
public class CodeEscapeHandler extends EditorActionHandler {
    /**
     * Id of the platform's Escape editor action.
     */
    public static final String ACTION_ID = "EditorEscape";

    /**
     * original escape handler
     */
    private EditorActionHandler originalEscHandler;

    /**
     * Keeps the handler being replaced so the default Escape behaviour still runs after the
     * cleanup.
     */
    public CodeEscapeHandler(EditorActionHandler myOriginalHandler) {
        originalEscHandler = myOriginalHandler;
    }

    @Override
    public void doExecute(Editor editor, @Nullable Caret caret, DataContext dataContext) {
        LogManager.info(getClass(), "handle--esc");

        InlineChatService.getInstance().closeInlineChat(editor);

        GFCopilotService.getInstance().escAndRestore(editor.getProject(), true);
        ExtHostLanguageFeatures.clear(editor.getProject());
        DecorationService.getInstance(editor.getProject()).disposeAll();
        CopilotEditorUtils.hideInlayHintsSink(editor);

        // Delegates only when the wrapped handler is enabled, so the cleanup never forces the
        // default action to run in a state where it would be disabled.
        if (originalEscHandler.isEnabled(editor, caret, dataContext)) {
            originalEscHandler.execute(editor, caret, dataContext);
        }

        // The static tip inlay is disposed after delegation, and this code leaves the field itself
        // set.
        if (CopilotEditorCaretListener.inlineChatTipInlay != null) {
            CopilotEditorCaretListener.inlineChatTipInlay.dispose();
        }

        // Shows the empty-line tip again when, after cleanup, the caret sits on an empty line.
        if (CopilotEditorUtils.isCaretAtEmptyLine(editor)) {
            CopilotEditorUtils.createCaretEmptyLineTip(editor);
        }
    }

    @Override
    public boolean isEnabledForCaret(Editor editor, Caret caret, DataContext dataContext) {
        // Nothing needs cleanup only when all three hold: no inlays, an empty hint sink and no
        // open inline chat. In that case the wrapped handler's own enablement decides.
        var isEmpty = CollectionUtils.isEmpty(InlayService.getInstance().getAllInlays()) &&
                CopilotEditorUtils.isInlayHintsSinkEmpty(editor) &&
                !InlineChatService.getInstance().hasOpenInlineChat(editor);
        if (!isEmpty) {
            return true;
        }
        return originalEscHandler.isEnabled(editor, caret, dataContext);
    }
}
