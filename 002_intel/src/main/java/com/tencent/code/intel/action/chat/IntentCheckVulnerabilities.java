/*
 * An intention that sends the code to chat with the check slash command and the check code-action
 * type. It is offered only when LspManager reports vulnerability-check permission.
 */
package com.tencent.code.intel.action.chat;

import com.tencent.code.intel.common.CodeActionType;
import com.tencent.code.intel.common.CodeSlashType;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LspManager;

public class IntentCheckVulnerabilities extends BaseIntentionAction {
    @Override
    public String getName() {
        return LocaleManager.get("check_vulnerabilities");
    }

    @Override
    public String getPrompt() {
        return LocaleManager.get("check_vulnerabilities_prompt");
    }

    @Override
    public String getCodeActionType() {
        return CodeActionType.CHECK.getName();
    }

    @Override
    public Constant.CHAT_CMD getCmd() {
        return Constant.CHAT_CMD.CHECK_VULNERABILITIES;
    }

    @Override
    public boolean isActionEnable() {
        // BaseIntentionAction.isAvailable combines this with the chat-enabled check, so both must
        // hold for the intention to appear.
        return LspManager.getInstance().hasCheckVulPermission();
    }

    @Override
    public String getSlashCommand() {
        return CodeSlashType.CHECK.getName();
    }
}
