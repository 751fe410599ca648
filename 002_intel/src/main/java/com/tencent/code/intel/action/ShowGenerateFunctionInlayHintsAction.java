/*
 * An editor action that logs its click and turns on the open-generate-function flag in the shared
 * CopilotSettingsService. It is offered only while an editor is open in a project.
 */
package com.tencent.code.intel.action;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LogManager;

import org.jetbrains.annotations.NotNull;

public class ShowGenerateFunctionInlayHintsAction extends BaseAnAction {
    public ShowGenerateFunctionInlayHintsAction() {
        super(AllIcons.Actions.Share);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        LogManager.info(getClass(), "action-show-generate");
        CopilotSettingsService.getInstance().setOpenGenerateFunction(true);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        final Project project = e.getProject();
        final Editor editor = e.getData(CommonDataKeys.EDITOR);
        // Both a project and an editor must be in the event's data context. If either is missing,
        // the action is hidden rather than only greyed out.
        e.getPresentation().setEnabledAndVisible(project != null && editor != null);
    }
}
