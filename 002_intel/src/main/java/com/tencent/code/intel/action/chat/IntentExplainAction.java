/*
 * An intention that asks chat to explain the code, pairing the explain slash command with the
 * explain code-action type. Availability and the sending path are inherited unchanged from
 * BaseIntentionAction.
 */
package com.tencent.code.intel.action.chat;

import com.tencent.code.intel.common.CodeActionType;
import com.tencent.code.intel.common.CodeSlashType;
import com.tencent.code.intel.manager.LocaleManager;

public class IntentExplainAction extends BaseIntentionAction {

    @Override
    public String getName() {
        return LocaleManager.get("code_explain");
    }

    @Override
    public String getPrompt() {
        return LocaleManager.get("code_explain_prompt");
    }

    @Override
    public String getSlashCommand() {
        return CodeSlashType.EXPLAIN.getName();
    }

    @Override
    public String getCodeActionType() {
        return CodeActionType.EXPLAIN.getName();
    }
}
