/*
 * Explains text selected in the terminal by sending it as a chat intention with the terminal agent
 * and the EXPLAIN action type. The agent and command are read on the calling thread. The selection
 * is read and the chat started inside a task run on the UI thread.
 */
package com.tencent.code.intel.action.chat;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.action.BaseAnAction;
import com.tencent.code.intel.common.CodeActionType;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatRequestExtrasSource;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;
import com.tencent.code.intel.util.DocumentUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 行内命令：终端输入报错日志 选中后，对其进行解释
 */
public class TerminalExplainAction extends BaseAnAction {

    public void actionPerformed(@NotNull AnActionEvent e) {
        final Project project = e.getProject();
        if (project == null) {
            return;
        }
        final String command = getSlashCommand();
        final String agent = getAgent();

        // 在ui线程中读取选中内容并发起对话
        ThreadManager.getInstance().runUiThread(() -> {
            // getFileInfo can yield null, and in that case the chat starts with a null prompt.
            final EditorFileInfo editorFileInfo = DocumentUtils.getFileInfo(e.getProject(), e.getData(CommonDataKeys.EDITOR));
            String prompt = null;
            if (editorFileInfo != null) {
                // The selection is wrapped in a fenced code block: it is preceded by a newline,
                // three backticks and a newline, and followed by a newline and three backticks.
                prompt = "\n```\n" + editorFileInfo.getSelected() + "\n```";
            }
            ChatTriggerData chatTriggerData = new ChatTriggerData(null, prompt, agent, null, "codeAction", getCodeActionType(), ChatRequestExtrasSource.MENU_SHORTCUT.toString(), null);
            CopilotToolWindowFactory.chatIntention(e.getProject(), chatTriggerData);
        });
    }

    /**
     * Always shows the copilot icon and a label made of the plugin name, a colon and the
     * terminal-explain hint; no enablement check is made here.
     */
    public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setIcon(SdkIcons.COPILOT_ACTIVATE);
        String hint = LocaleManager.get("plugin.copilot.name") + ": " + LocaleManager.get("ui.method.hint.terminal.explain");
        e.getPresentation().setText(hint);
    }

    /**
     * The agent name placed in the chat trigger data.
     */
    public String getAgent() {
        return "terminal";
    }

    public String getSlashCommand() {
        return null;
    }

    public String getCodeActionType() {
        return CodeActionType.EXPLAIN.getName();
    }

}
