/*
 * Base of the inline chat actions run by shortcut in an editor: they are enabled only where the
 * event has an editor, which is handed to doAction.
 */
package com.tencent.code.intel.action.chat.inline;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.action.BaseAnAction;

import org.jetbrains.annotations.NotNull;

public abstract class BaseInlineChatAction extends BaseAnAction {

    @Override
    public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setEnabled(e.getData(CommonDataKeys.EDITOR) != null);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        if (editor != null) {
            doAction(editor);
        }
    }

    public abstract void doAction(Editor editor);
}
