/*
 * Requests an inline completion on demand for the current editor and file, shown with a loading
 * icon. actionPerformed forwards whatever editor and PSI file the event carries to
 * GFCopilotService.triggerCompletion. update changes only the enabled state, from
 * CopilotEditorUtils.isSelectedEditor, and never the visibility.
 */
package com.tencent.code.intel.action.inlay;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.action.BaseAnAction;
import com.tencent.code.intel.api.ICopilotAction;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.CopilotEditorUtils;

import org.jetbrains.annotations.NotNull;

public class TriggerCompletionAction extends BaseAnAction implements ICopilotAction {
    /**
     * Action id
     */
    public static final String ACTION_ID = "com.tencent.code.intel.action.inlay.TriggerCompletionAction";

    public TriggerCompletionAction() {
        super(SdkIcons.COPILOT_LOADING);

    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        LogManager.info(getClass(), "action--trigger");
        // Neither value is null-checked here; either may be null when the event lacks it, and
        // triggerCompletion receives it as is.
        Editor editor = anActionEvent.getData(CommonDataKeys.EDITOR);
        PsiFile psiFile = anActionEvent.getData(CommonDataKeys.PSI_FILE);
        GFCopilotService.getInstance().triggerCompletion(editor, psiFile);
    }

    @Override
    public void update(@NotNull AnActionEvent anActionEvent) {
        Editor editor = anActionEvent.getData(CommonDataKeys.EDITOR);
        // setEnabled, not setEnabledAndVisible, so outside a selected editor the action stays
        // visible but greyed out.
        anActionEvent.getPresentation().setEnabled(CopilotEditorUtils.isSelectedEditor(editor));
    }

}
