/*
 * An intention that asks chat for unit tests, pairing the tests slash command with the unit
 * code-action type. Availability and sending come unchanged from BaseIntentionAction, with no
 * extra enable check.
 */
package com.tencent.code.intel.action.chat;

import com.tencent.code.intel.common.CodeActionType;
import com.tencent.code.intel.common.CodeSlashType;
import com.tencent.code.intel.manager.LocaleManager;

public class IntentUnitTestAction extends BaseIntentionAction {
    @Override
    public String getName() {
        return LocaleManager.get("unit_testing");
    }

    @Override
    public String getPrompt() {
        return LocaleManager.get("unit_testing_prompt");
    }

    @Override
    public String getCodeActionType() {
        return CodeActionType.UNIT.getName();
    }

    @Override
    public String getSlashCommand() {
        return CodeSlashType.TESTS.getName();
    }
}
