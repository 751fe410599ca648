/*
 * An intention that opens a code review in chat using the code-review slash command and type. That
 * type is the only one for which BaseIntentionAction.invoke attaches a review context tagged as
 * coming from a code action.
 */
package com.tencent.code.intel.action.chat;

import com.tencent.code.intel.common.CodeActionType;
import com.tencent.code.intel.common.CodeSlashType;
import com.tencent.code.intel.manager.LocaleManager;

public class IntentCodeReviewAction extends BaseIntentionAction {
    @Override
    public String getName() {
        return LocaleManager.get("code_review");
    }

    @Override
    public String getPrompt() {
        return LocaleManager.get("code_review_prompt");
    }

    @Override
    public String getCodeActionType() {
        return CodeActionType.CODE_REVIEW.getName();
    }

    @Override
    public String getSlashCommand() {
        return CodeSlashType.CODE_REVIEW.getName();
    }
}
