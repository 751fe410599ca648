/*
 * Opens the feedback view in the side tool window from an editor context. Both update and
 * actionPerformed require an editor, so the action is hidden elsewhere.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.api.ICopilotAction;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;

import org.jetbrains.annotations.NotNull;

public class FeedBackAction extends BaseAnAction implements ICopilotAction {

    public static final String ACTION_ID = "com.tencent.code.intel.action.FeedBackAction";

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        LogManager.info(this.getClass(), "feedback action");
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        if (editor != null) {
            // The project is taken from the editor, not from the event, though update has already
            // required both.
            Project project = editor.getProject();

            CopilotToolWindowFactory.openFeedback(project, false, false, true);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        e.getPresentation().setEnabledAndVisible(project != null && editor != null);
    }
}
