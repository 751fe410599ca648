/*
 * Puts a chat code block into the active editor, then reports an INSERT_TO_CURRENT_CURSOR action.
 * A non-empty selection is replaced; otherwise the code is inserted at the caret. The action stops
 * with an info message when no editor is open or the document is read-only. In both branches the
 * text passes through DocumentUtils.formatCodeIndent with the document, the insertion offset and
 * that offset's line, so the code is adapted to where it lands.
 */
package com.tencent.code.intel.action.chat.codeaction;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.tencent.code.intel.action.BaseAnAction;
import com.tencent.code.intel.bean.item.ChatCodeBlockActionBean;
import com.tencent.code.intel.bean.request.Notification.ChatCodeBlockActionNfRequest;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.CodeTextField;
import com.tencent.code.intel.util.DocumentUtils;

import org.jetbrains.annotations.NotNull;

public class InsertAction extends BaseAnAction {

    private CodeTextField codeTextField;
    private Turn          turn;

    public InsertAction(CodeTextField codeTextField, Turn turn) {
        this.codeTextField = codeTextField;
        this.turn = turn;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) return;
        Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
        if (editor == null) {
            Messages.showInfoMessage(LocaleManager.get("ui.chat.code.editorEmpty.message"),
                    LocaleManager.get("ui.chat.code.message.title"));
            return;
        }
        // Checked before the write command so that a read-only document gets a message instead of
        // an edit attempt.
        boolean isWritable = editor.getDocument().isWritable();
        if (!isWritable) {
            Messages.showInfoMessage(LocaleManager.get("ui.chat.code.insert.readonly.message"),
                    LocaleManager.get("ui.chat.code.message.title"));
            return;
        }
        // Running as a write command makes the edit one undoable step and gives it the write
        // access that document changes require.
        WriteCommandAction.runWriteCommandAction(project, "insert code", "CopilotChatCodeTextContainerAction",  () -> {
            SelectionModel selectionModel = editor.getSelectionModel();
            // Start below end means a real selection; an empty selection has equal bounds and
            // falls through to insertion at the caret.
            if (selectionModel.getSelectionStart() < selectionModel.getSelectionEnd()) {
                int offset = selectionModel.getSelectionStart();
                // The line comes from the selection start, so indentation is based on where the
                // replaced range begins.
                int startLine = editor.getDocument().getLineNumber(offset);
                editor.getDocument().replaceString(offset, selectionModel.getSelectionEnd(),
                        DocumentUtils.formatCodeIndent(editor.getDocument(), offset, startLine, codeTextField.getText()));
            } else {
                int offset = editor.getCaretModel().getOffset();
                // Logical lines count document lines, ignoring folding and soft wraps, so this is
                // the document line that holds the caret offset.
                int line = editor.getCaretModel().getLogicalPosition().line;
                editor.getDocument().insertString(offset,
                        DocumentUtils.formatCodeIndent(editor.getDocument(), offset, line, codeTextField.getText()));
            }
        });
        // Sent after the write command returns; it is skipped only inside notifyAction, when no
        // turn is present.
        notifyAction(project);
    }

    private void notifyAction(Project project) {
        // Without a turn there is no message or conversation to attach the insertion to, so no
        // report is sent.
        if (turn == null) return;
        ChatCodeBlockActionBean chatCodeBlockActionBean = new ChatCodeBlockActionBean(
                ChatCodeBlockActionType.INSERT_TO_CURRENT_CURSOR.toString(),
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
