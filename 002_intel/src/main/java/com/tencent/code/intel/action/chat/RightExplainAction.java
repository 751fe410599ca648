/*
 * Supplies BaseRightAction with an explain request: the localized code_explain_prompt, the EXPLAIN
 * slash command name and the EXPLAIN action type name, which TerminalExplainAction also reports.
 */
package com.tencent.code.intel.action.chat;

import com.tencent.code.intel.common.CodeActionType;
import com.tencent.code.intel.common.CodeSlashType;
import com.tencent.code.intel.manager.LocaleManager;

public class RightExplainAction extends BaseRightAction {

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
