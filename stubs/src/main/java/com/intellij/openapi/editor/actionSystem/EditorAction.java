// Stand-in for the host API (com.intellij.openapi.editor.actionSystem.EditorAction): only what the plug-in uses.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;

public abstract class EditorAction extends AnAction {
    private final EditorActionHandler handler;

    protected EditorAction(EditorActionHandler handler) {
        this.handler = handler;
    }

    public final EditorActionHandler getHandler() {
        return handler;
    }

    @Override
    public void update(AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        e.getPresentation().setEnabled(editor != null && handler.isEnabled(editor, null, e.getDataContext()));
    }

    @Override
    public final void actionPerformed(AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        if (editor == null) {
            return;
        }
        // The handler runs for the current caret only, while the host passes no caret so that the
        // handler can run for every caret when it asks to.
        Runnable run = () -> handler.execute(editor, editor.getCaretModel().getCurrentCaret(), e.getDataContext());
        if (handler.executeInCommand(editor, e.getDataContext())) {
            CommandProcessor.getInstance().executeCommand(editor.getProject(), run, getTemplateText(), null);
        } else {
            run.run();
        }
    }
}
