/*
 * An intention labelled by the code_completion key that sends code to chat with the comments slash
 * command. It reports its code-action type as summary, and its enable check and availability come
 * unchanged from BaseIntentionAction.
 */
package com.tencent.code.intel.action.chat;

import com.tencent.code.intel.common.CodeActionType;
import com.tencent.code.intel.common.CodeSlashType;
import com.tencent.code.intel.manager.LocaleManager;

public class IntentCompletionAction extends BaseIntentionAction {

    @Override
    public String getName() {
        return LocaleManager.get("code_completion");
    }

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
