/*
 * Copies a chat code block's text to the system clipboard, then tells the language server that a
 * COPY action happened. The report carries the block's accepted line and character counts and the
 * turn's message, conversation, agent and command.
 */
package com.tencent.code.intel.action.chat.codeaction;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.action.BaseAnAction;
import com.tencent.code.intel.bean.item.ChatCodeBlockActionBean;
import com.tencent.code.intel.bean.request.Notification.ChatCodeBlockActionNfRequest;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.CodeTextField;

import java.awt.datatransfer.StringSelection;

import org.jetbrains.annotations.NotNull;

public class CopyAction extends BaseAnAction {

    private CodeTextField codeTextField;
    private Turn  turn;

    public CopyAction(CodeTextField codeTextField, Turn turn) {
        this.codeTextField = codeTextField;
        this.turn = turn;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        // Without a project nothing is copied, because the report that follows needs one.
        if (project == null) return;
        CopyPasteManager.getInstance().setContents(new StringSelection(codeTextField.getText()));
        notifyAction(project);
    }

    /**
     * There is no null check on turn here, unlike the other code block actions, so this action
     * must be built with a non-null turn.
     */
    private void notifyAction(Project project) {
        ChatCodeBlockActionBean chatCodeBlockActionBean = new ChatCodeBlockActionBean(
                ChatCodeBlockActionType.COPY.toString(),
                turn.getMessageId(),
                turn.getConversationId(),
                codeTextField.getAcceptLineCount(),
                codeTextField.getAcceptCharCount(),
                turn.getAgent(),
                turn.getCommand()
        );
        ChatCodeBlockActionNfRequest request = new ChatCodeBlockActionNfRequest(project, chatCodeBlockActionBean);
        LspManager.getLsp().gfCodeAction(request, null);
    }

}
