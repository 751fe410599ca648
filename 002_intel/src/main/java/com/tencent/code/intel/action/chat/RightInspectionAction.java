/*
 * Supplies BaseRightAction with a defect-inspection request: the localized
 * defect_inspection_prompt, the FIX slash command name and the BUG action type name, each taken
 * from a different constant.
 */
package com.tencent.code.intel.action.chat;

import com.tencent.code.intel.common.CodeActionType;
import com.tencent.code.intel.common.CodeSlashType;
import com.tencent.code.intel.manager.LocaleManager;

public class RightInspectionAction extends BaseRightAction {

    @Override
    public String getPrompt() {
        return LocaleManager.get("defect_inspection_prompt");
    }

    @Override
    public String getSlashCommand() {
        return CodeSlashType.FIX.getName();
    }

    @Override
    public String getCodeActionType() {
        return CodeActionType.BUG.getName();
    }

}
