/*
 * Declares how chat requests get built: an implementation reports through support whether it
 * handles a context and builds the request in resolve, while renderMessage fills placeholders in
 * prompt text for them.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request;

import com.intellij.DynamicBundle;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;

public interface ChatRequestResolver {
    boolean support(ChatAgentContext context);

    ChatAgentRequest resolve(ChatAgentContext context);

    /**
     * Replaces each placeholder in sequence, so text inserted by an earlier step that contains a
     * later placeholder is replaced too; file fields become empty strings when the context has no
     * editor file info, and {locale} is always zh-cn.
     */
    static String renderMessage(ChatAgentContext context, String msg) {
        msg = msg
                .replace("{name}", LocaleManager.get("plugin.copilot.name"))
                .replace("{country}",
                        DynamicBundle.getLocale().getCountry())
                .replace("{company}", LocaleManager.get("plugin.copilot.company"))
                .replace("{language}", context.getEditorFileInfo() != null ? context.getEditorFileInfo().getLanguage() : "")
                .replace("{file}", context.getEditorFileInfo() != null ? context.getEditorFileInfo().getFileName() : "")
                .replace("{filePath}", context.getEditorFileInfo() != null ? context.getEditorFileInfo().getFilePath() : "")
                .replace("{locale}", "zh-cn")
                .replace("{hostName}", ApplicationNamesInfo.getInstance().getProductName());
        return msg;
    }
}
