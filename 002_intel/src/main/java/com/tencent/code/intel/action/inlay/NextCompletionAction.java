/*
 * Toolbar action that moves to the next inline completion suggestion in the current editor. It is
 * shown only while CompletionUtils holds a completion response. On each update it looks up a
 * right-arrow icon reflectively, using ChevronRight when that lookup throws.
 */
package com.tencent.code.intel.action.inlay;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.action.BaseAnAction;
import com.tencent.code.intel.api.ICopilotAction;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.CompletionUtils;

import java.lang.reflect.Field;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Copilot next completion action.
 *
 */
public class NextCompletionAction extends BaseAnAction implements ICopilotAction {

    /**
     * Action id
     */
    public static final String ACTION_ID = "com.tencent.code.intel.action.inlay.NextCompletionAction";

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        LogManager.info(getClass(), "action-next completion");
        // With no editor in the event the click is ignored.
        Editor editor = anActionEvent.getData(CommonDataKeys.EDITOR);
        if (editor != null) {
            GFCopilotService.getInstance().nextCompletion(editor);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        // Requires a project, an editor and a non-null completion response; any one missing hides
        // and disables the action.
        e.getPresentation().setEnabledAndVisible(project != null && editor != null && CompletionUtils.getCompletionRpcResponse() != null);
        try {
            // The field is read with get(null) as a static; a missing class or field or an access
            // failure leads to the catch branch.
            Class<?> chooserClass = Class.forName("com.intellij.icons.AllIcons$Chooser");
            Field rightField = chooserClass.getDeclaredField("right");
            e.getPresentation().setIcon((Icon) rightField.get(null));
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException ex) {
            e.getPresentation().setIcon(AllIcons.General.ChevronRight);
        }
    }
}
