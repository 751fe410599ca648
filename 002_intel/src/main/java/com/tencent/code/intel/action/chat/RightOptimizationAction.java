/*
 * Supplies BaseRightAction with an optimization request: the localized code_optimization_prompt
 * plus the OPTIMIZE names from both the action-type and the slash-command constants.
 */
package com.tencent.code.intel.action.chat;

import com.tencent.code.intel.common.CodeActionType;
import com.tencent.code.intel.common.CodeSlashType;
import com.tencent.code.intel.manager.LocaleManager;

public class RightOptimizationAction extends BaseRightAction {

    @Override
    public String getPrompt() {
        return LocaleManager.get("code_optimization_prompt");
    }

    @Override
    public String getCodeActionType() {
        return CodeActionType.OPTIMIZE.getName();
    }

    @Override
    public String getSlashCommand() {
        return CodeSlashType.OPTIMIZE.getName();
    }

}
