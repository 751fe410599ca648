/*
 * Base for editor menu actions that send the current editor's code to the chat side panel,
 * mirroring BaseIntentionAction but driven by AnAction events. update shows the action only when
 * chat is enabled for the event's editor and isActionEnable holds. actionPerformed sends a click
 * report, then inside runUiThread builds ChatTriggerData and passes it to
 * CopilotToolWindowFactory.chatIntention. Subclasses override the prompt, slash command,
 * code-action type and enable check.
 */
package com.tencent.code.intel.action.chat;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.action.BaseAnAction;
import com.tencent.code.intel.bean.request.Rpc.ChatClickReportRpcRequest;
import com.tencent.code.intel.common.CodeActionType;
import com.tencent.code.intel.common.CodeSlashType;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.agent.ChatAgent;
import com.tencent.code.intel.ui.sidebar.conversation.chat.agent.ChatAgentManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatRequestExtrasSource;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatVariablePlaceHolder;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.CodeReviewContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;
import com.tencent.code.intel.util.DocumentUtils;

public class BaseRightAction extends BaseAnAction {

    @Override
    public void actionPerformed(AnActionEvent e) {
        // This check comes first, so a missing or disposed project sends neither a report nor a
        // chat request.
        if (e.getProject() == null || e.getProject().isDisposed()) {
            return;
        }
        String command = getSlashCommand();
        ChatAgent agent = ChatAgentManager.getInstance().matchBySlashCommand(command);
        String agentName = agent != null && agent.getName() != null ? agent.getName() : "";
        // Only the plain and optimize commands carry a prompt; slash commands rely on the agent
        String prompt;
        if (command.equals("normal") ||
                command.equals(CodeSlashType.OPTIMIZE.getName())) {
            prompt = getPrompt();
        } else {
            prompt = "";
        }
        String method = ChatRequestExtrasSource.MENU_SHORTCUT.toString();
        // Calls from the "MenuPopup" place are reported with the code-lens source, and every other
        // place keeps the menu source. The trigger data below always carries the menu source, so
        // only the click report differs.
        if (e.getPlace().equals("MenuPopup")) {
            method = ChatRequestExtrasSource.CODE_LEN_SHORTCUT.toString();
        }
        // For RightCheckVulnerabilities invoked from the popup, the report string is
        // CODE_LEN_SHORTCUT's text, an underscore and the check slash name.
        ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params("", "", method+ "_" + command);
        LspService.getInstance().gfChatClickReport(new ChatClickReportRpcRequest(e.getProject(), LspMethods.GFChatClickReport.toString(), params));
        ThreadManager.getInstance().runUiThread(() -> {
            // The editor is read from the event inside the UI-thread task, not at the moment the
            // action fired.
            EditorFileInfo editorFileInfo = DocumentUtils.getFileInfo(e.getProject(), e.getData(CommonDataKeys.EDITOR));
            ChatTriggerData chatTriggerData =
                    new ChatTriggerData(command, prompt,
                            agentName, editorFileInfo,
                            "codeAction",
                            getCodeActionType(),
                            ChatRequestExtrasSource.MENU_SHORTCUT.toString(),
                            null);
            // This is called for every action, but the method returns early unless the type is
            // code review.
            populateCodeReviewContext(chatTriggerData);
            CopilotToolWindowFactory.chatIntention(e.getProject(), chatTriggerData);
        });
    }
    private void populateCodeReviewContext(ChatTriggerData chatTriggerData) {
        if (!CodeActionType.CODE_REVIEW.getName().equals(this.getCodeActionType())) {
            return;
        }

        CodeReviewContext codeReviewContext = new CodeReviewContext();
        codeReviewContext.setFinallyCodeReviewType(ChatVariablePlaceHolder.EDITOR);
        // This tag separates context-menu reviews from the code-action tag used by
        // BaseIntentionAction.
        codeReviewContext.setTriggerPointEventType("code-review-by-context-menu");
        chatTriggerData.setCodeReviewContext(codeReviewContext);
    }

    @Override
    public void update(AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        e.getPresentation().setEnabledAndVisible(GFCopilotService.getInstance().isChatEnable(editor) && isActionEnable());
    }

    public String getPrompt() {
        // The default prompt is just the product name. It is sent only when the slash command is
        // "normal" or optimize.
        return LocaleManager.get("gf_copilot");
    }

    public String getCodeActionType() {
        // An empty type never matches code review, so by default no review context is added.
        return "";
    }

    public Constant.CHAT_CMD getCmd() {
        return Constant.CHAT_CMD.NONE;
    }

    public String getSlashCommand() {
        return "normal";
    }

    public boolean isActionEnable() {
        return true;
    }
}
