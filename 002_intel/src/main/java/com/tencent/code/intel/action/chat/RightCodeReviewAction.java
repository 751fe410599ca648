/*
 * Supplies BaseRightAction with a code-review request: the localized prompt under
 * code_review_prompt, plus the action type and slash command names taken from the CODE_REVIEW
 * constants.
 */
package com.tencent.code.intel.action.chat;

import com.tencent.code.intel.common.CodeActionType;
import com.tencent.code.intel.common.CodeSlashType;
import com.tencent.code.intel.manager.LocaleManager;

public class RightCodeReviewAction extends BaseRightAction {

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
