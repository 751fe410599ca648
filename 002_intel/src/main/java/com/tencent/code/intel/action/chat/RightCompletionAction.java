/*
 * Supplies BaseRightAction with the localized code_completion_prompt, paired with the SUMMARY
 * action type and the COMMENTS slash command, so changing any one of these alters what this menu
 * entry sends.
 */
package com.tencent.code.intel.action.chat;

import com.tencent.code.intel.common.CodeActionType;
import com.tencent.code.intel.common.CodeSlashType;
import com.tencent.code.intel.manager.LocaleManager;

public class RightCompletionAction extends BaseRightAction {

    @Override
    public String getPrompt() {
        return LocaleManager.get("code_completion_prompt");
    }

    @Override
    public String getCodeActionType() {
        return CodeActionType.SUMMARY.getName();
    }
    
    @Override
    public String getSlashCommand() {
        return CodeSlashType.COMMENTS.getName();
    }
    
}
