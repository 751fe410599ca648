/*
 * Turns off the generate-function inline hints by storing the setting as off and hiding the hints
 * in the current editor. update shows the action only when there is a project and an editor.
 */
package com.tencent.code.intel.action;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.CopilotEditorUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 关闭生成函数的内联提示
 *
 */
public class HideGenerateFunctionInlayHintsAction extends BaseAnAction {

    public HideGenerateFunctionInlayHintsAction() {
        super(AllIcons.Actions.Unshare);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        LogManager.info(this.getClass(), "action-hide-generate");
        // The setting is written before the editor check, so it changes even when no editor is
        // present. Hints already drawn in other editors are not touched here.
        CopilotSettingsService.getInstance().setOpenGenerateFunction(false);
        Editor editor = e.getData(CommonDataKeys.EDITOR);

        if (editor != null) {
            CopilotEditorUtils.hideInlayHintsSink(editor);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        e.getPresentation().setEnabledAndVisible(project != null && editor != null);
    }
}
