/*
 * An intention that asks chat to optimize code, using the optimize code-action type with the plain
 * "normal" command. Because of that command, BaseIntentionAction.invoke sends this class's prompt
 * text.
 */
package com.tencent.code.intel.action.chat;

import com.tencent.code.intel.common.CodeActionType;
import com.tencent.code.intel.manager.LocaleManager;

public class IntentOptimizationAction extends BaseIntentionAction {

    @Override
    public String getName() {
        return LocaleManager.get("code_optimization");
    }

    @Override
    public String getPrompt() {
        return LocaleManager.get("code_optimization_prompt");
    }

    @Override
    public String getCodeActionType() {
        return CodeActionType.OPTIMIZE.getName();
    }

    public String getSlashCommand() {
        return "normal";
    }
}
