/*
 * Wraps an editor action's original handler so the action can be redirected to an editor's inline
 * chat input. The redirect happens when that input has focus, or when it is visible and the action
 * is EditorToggleCase. In that case the first recorded shortcut keystroke is replayed as a
 * KEY_PRESSED event on the input instead of running the original handler; otherwise the original
 * handler runs. A re-entrance flag makes any nested call during either path return without doing
 * anything.
 */
package com.tencent.code.intel.ui.inline;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.tencent.code.intel.impl.InlineChatService;

import java.awt.event.KeyEvent;
import java.util.Set;

import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConditionalEditorActionHandler extends EditorActionHandler {

    /**
     * Handler that was registered for the action before this wrapper replaced it.
     */
    private EditorActionHandler originalHandler;

    private IdeAction action;

    /**
     * Keystrokes in keymap order; only the first one is ever replayed.
     */
    private Set<KeyStroke> keyStrokes;

    private InlineChatService inlineChatService;

    /**
     * True while doExecute runs, so any call that re-enters this instance before the outer call
     * finishes returns at once.
     */
    private boolean executing;

    public ConditionalEditorActionHandler(EditorActionHandler originalHandler, IdeAction action,
        Set<KeyStroke> keyStrokes, InlineChatService inlineChatService) {
        this.originalHandler = originalHandler;
        this.keyStrokes = keyStrokes;
        this.inlineChatService = inlineChatService;
        this.action = action;
    }

    @Override
    protected void doExecute(@NotNull Editor editor, @Nullable Caret caret, DataContext dataContext) {
        if (editor == null) {
            reportNull(0);
        }

        if (this.executing) {
            return;
        }

        try {
            this.executing = true;
            if (alternativeHandlerIsEnabled(editor, caret, dataContext)) {
                executeActionInAlternativeHandler(editor);
            } else {
                originalHandler.execute(editor, caret, dataContext);
            }
        } finally {
            this.executing = false;
        }
    }

    @Override
    protected boolean isEnabledForCaret(@NotNull Editor editor, @NotNull Caret caret, DataContext dataContext) {
        if (editor == null) {
            reportNull(1);
        }

        if (caret == null) {
            reportNull(2);
        }

        // The action stays enabled whenever the inline chat can take it, even if the original
        // handler would refuse.
        return alternativeHandlerIsEnabled(editor, caret, dataContext)
            || originalHandler.isEnabled(editor, caret, dataContext);
    }

    private boolean alternativeHandlerIsEnabled(Editor editor, Caret caret, DataContext dataContext) {
        // inline chat 存在 并且输入框具有焦点, 或者输入框可见且是 toggle case
        var inlineChat = inlineChatService.getInlineChat(editor);
        if (inlineChat == null) {
            return false;
        }

        InlineChatInputPanel inlineChatInputPanel = inlineChat.getChatInputPanel();
        if (inlineChatInputPanel == null) {
            return false;
        }

        InlineChatInputComponent input = inlineChatInputPanel.getInputComponent();
        if (input == null) {
            return false;
        }

        // && binds tighter than ||, so this means focus, or visibility together with the
        // EditorToggleCase id.
        return (input.hasFocus() || input.isVisible() && this.action.getActionId()
            .equals("EditorToggleCase"));
    }

    private void executeActionInAlternativeHandler(Editor editor) {
        var inlineChat = inlineChatService.getInlineChat(editor);
        if (inlineChat == null) {
            return;
        }

        // An empty keystroke set means nothing is dispatched, and the original handler is not
        // called either.
        for (KeyStroke ks : keyStrokes) {
            var input = inlineChat.getChatInputPanel().getInputComponent(); // 即使没有焦点也可以执行编辑操作
            // The replayed event carries the current time and the keystroke's modifiers, key code
            // and key char.
            var newEvent =
                new KeyEvent(input, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), ks.getModifiers(), ks.getKeyCode(),
                    ks.getKeyChar());
            input.dispatchEvent(newEvent);
            break;
        }
    }

    /**
     * Names editor for index 0 and 1 and caret for 2, with index 0 pointing at doExecute and 1 and
     * 2 at isEnabledForCaret, then throws IllegalArgumentException.
     */
    private static void reportNull(int i) {
        Object[] args = new Object[3];
        switch (i) {
            case 2:
                args[0] = "caret";
                break;
            default:
                args[0] = "editor";
        }

        args[1] = "com/tencent/code/intel/ui/inline/ConditionalEditorActionHandler";
        switch (i) {
            case 1:
            case 2:
                args[2] = "isEnabledForCaret";
                break;
            default:
                args[2] = "doExecute";
        }

        throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null",
            args));
    }
}
