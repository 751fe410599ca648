/*
 * Base for editor intention actions that send the code at the caret to the chat side panel.
 * Subclasses supply a name, prompt, code-action type and slash command. invoke resolves the chat
 * agent for the slash command and sends a click report through LspService. Then, inside
 * runUiThread, it builds ChatTriggerData from the editor's file info and passes it to
 * CopilotToolWindowFactory.chatIntention, adding a review context for the code-review type.
 */
package com.tencent.code.intel.action.chat;

import com.intellij.codeInsight.intention.AbstractIntentionAction;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import com.tencent.code.intel.bean.request.Rpc.ChatClickReportRpcRequest;
import com.tencent.code.intel.common.CodeActionType;
import com.tencent.code.intel.common.CodeSlashType;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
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

import org.jetbrains.annotations.NotNull;

public abstract class BaseIntentionAction extends AbstractIntentionAction implements HighPriorityAction {

    public abstract String getName();

    public abstract String getPrompt();

    public abstract String getCodeActionType();

    public Constant.CHAT_CMD getCmd() {
        return Constant.CHAT_CMD.NONE;
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile psiFile) {
        // Both conditions must hold, so a subclass can narrow availability only by overriding
        // isActionEnable.
        return GFCopilotService.getInstance().isChatEnable(editor) && isActionEnable();
    }

    public boolean isActionEnable() {
        return true;
    }

    @Override
    public @NotNull String getText() {
        String copilotName = LocaleManager.get("gf_copilot");
        // The label joins the product name and the subclass name with a full-width colon.
        // getFamilyName returns the same string.
        return copilotName + "：" + this.getName();
    }

    @NotNull
    public String getFamilyName() {
        String copilotName = LocaleManager.get("gf_copilot");
        return copilotName + "：" + this.getName();
    }

    public void invoke(@NotNull final Project project, final Editor editor, PsiFile psiFile) throws IncorrectOperationException {
        // A disposed project gets neither a click report nor a chat request.
        if (project.isDisposed()) {
            return;
        }
        try {
            String command = getSlashCommand();
            ChatAgent agent = ChatAgentManager.getInstance().matchBySlashCommand(command);
            // A missing agent, or an agent without a name, becomes an empty string rather than
            // null in the trigger data.
            String agentName = agent != null && agent.getName() != null ? agent.getName() : "";
            // Only the plain and optimize commands carry a prompt; slash commands rely on the agent
            String prompt;
            if (command.equals("normal") ||
                    command.equals(CodeSlashType.OPTIMIZE.getName())) {
                prompt = getPrompt();
            } else {
                prompt = "";
            }
            ChatClickReportRpcRequest.Params params =
                    new ChatClickReportRpcRequest.Params("", "", ChatRequestExtrasSource.LIGHT_SHORTCUT + "_" + command);
            LspService.getInstance().gfChatClickReport(new ChatClickReportRpcRequest(project, LspMethods.GFChatClickReport.toString(), params));
            // The report above is sent from the calling thread first. File info and the
            // tool-window call happen only inside runUiThread.
            ThreadManager.getInstance().runUiThread(() -> {
                EditorFileInfo editorFileInfo = DocumentUtils.getFileInfo(project, editor);
                ChatTriggerData chatTriggerData =
                        new ChatTriggerData(command, prompt,
                                agentName, editorFileInfo, "codeAction",
                                getCodeActionType(),
                                ChatRequestExtrasSource.LIGHT_SHORTCUT.toString(),
                                null);
                // Only the code-review type gets a review context. populateCodeReviewContext
                // repeats this check, so the result would be the same without it.
                if (CodeActionType.CODE_REVIEW.getName().equals(getCodeActionType())) {
                    populateCodeReviewContext(chatTriggerData);
                }
                CopilotToolWindowFactory.chatIntention(project, chatTriggerData);
            });
        } catch (Exception e) {
            // Failures are logged with a fixed message only. The exception is not passed to the
            // log and the user sees nothing.
            LogManager.warn(BaseIntentionAction.class, "send message error");
        }
    }
    private void populateCodeReviewContext(ChatTriggerData chatTriggerData) {
        if (!CodeActionType.CODE_REVIEW.getName().equals(this.getCodeActionType())) {
            return;
        }

        CodeReviewContext codeReviewContext = new CodeReviewContext();
        codeReviewContext.setFinallyCodeReviewType(ChatVariablePlaceHolder.EDITOR);
        // This trigger tag marks a review started from a code action. BaseRightAction uses a
        // context-menu tag instead.
        codeReviewContext.setTriggerPointEventType("code-review-by-code-action");
        chatTriggerData.setCodeReviewContext(codeReviewContext);
    }


    /**
     * The default "normal" is one of the two commands for which invoke sends getPrompt's text
     * instead of an empty prompt.
     */
    public String getSlashCommand() {
        return "normal";
    }
}
