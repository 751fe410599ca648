/*
 * An intention labelled by the defect_inspection key that sends code to chat with the fix slash
 * command and the bug code-action type. Availability and sending come from BaseIntentionAction.
 */
package com.tencent.code.intel.action.chat;

import com.tencent.code.intel.common.CodeActionType;
import com.tencent.code.intel.common.CodeSlashType;
import com.tencent.code.intel.manager.LocaleManager;

public class IntentInspectionAction extends BaseIntentionAction {
    @Override
    public String getName() {
        return LocaleManager.get("defect_inspection");
    }

    @Override
    public String getPrompt() {
        return LocaleManager.get("defect_inspection_prompt");
    }

    @Override
    public String getCodeActionType() {
        return CodeActionType.BUG.getName();
    }

    @Override
    public String getSlashCommand() {
        return CodeSlashType.FIX.getName();
    }
}
