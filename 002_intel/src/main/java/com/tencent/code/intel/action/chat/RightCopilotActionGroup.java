/*
 * Action group that is shown and enabled only while the copilot service reports chat as enabled
 * for the current editor; when it is not, the whole group and every entry in it are hidden
 * together.
 */
package com.tencent.code.intel.action.chat;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.impl.GFCopilotService;

import org.jetbrains.annotations.NotNull;

public class RightCopilotActionGroup extends DefaultActionGroup {

    @Override
    public void update(@NotNull AnActionEvent e) {
        final Editor editor = e.getData(CommonDataKeys.EDITOR);
        // The editor is null when the event carries none, and it is passed to isChatEnable as it
        // is.
        final boolean chatEnable = GFCopilotService.getInstance().isChatEnable(editor);
        e.getPresentation().setEnabledAndVisible(chatEnable);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }
}
