/*
 * A menu action that sends the editor's code to chat with the check slash command and the check
 * code-action type. It is shown only when LspManager grants vulnerability-check permission and
 * chat is enabled for the editor.
 */
package com.tencent.code.intel.action.chat;

import com.tencent.code.intel.common.CodeActionType;
import com.tencent.code.intel.common.CodeSlashType;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LspManager;

public class RightCheckVulnerabilities extends BaseRightAction {

    @Override
    public String getPrompt() {
        return LocaleManager.get("check_vulnerabilities_prompt");
    }

    @Override
    public Constant.CHAT_CMD getCmd() {
        return Constant.CHAT_CMD.CHECK_VULNERABILITIES;
    }

    @Override
    public boolean isActionEnable() {
        // BaseRightAction.update reads this on every call, so the menu item shows or hides as the
        // permission changes.
        return LspManager.getInstance().hasCheckVulPermission();
    }

    @Override
    public String getSlashCommand() {
        return CodeSlashType.CHECK.getName();
    }

    @Override
    public String getCodeActionType() {
        return CodeActionType.CHECK.getName();
    }
}
