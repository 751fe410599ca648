/*
 * Action that opens the IDE settings dialog on the keymap page for the current project, logging
 * each call at warn level first.
 */
package com.tencent.code.intel.action;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.keymap.impl.ui.KeymapPanel;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.tencent.code.intel.api.ICopilotAction;
import com.tencent.code.intel.manager.LogManager;

import org.jetbrains.annotations.NotNull;

public class OpenKeymapAction extends BaseAnAction implements ICopilotAction {

    public OpenKeymapAction() {
        super(AllIcons.Debugger.EvaluateExpression);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        LogManager.warn(OpenKeymapAction.class, "OpenKeymapAction action");
        // The dialog is only opened with a project; otherwise the click is logged and ignored.
        if (anActionEvent.getProject() != null) {
            ShowSettingsUtil.getInstance().showSettingsDialog(anActionEvent.getProject(), KeymapPanel.class);
        }
    }
}
