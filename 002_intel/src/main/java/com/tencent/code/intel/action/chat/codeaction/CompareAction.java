/*
 * Shows a chat code block as a proposed replacement for the current editor selection in a diff
 * viewer and, if the user accepts it, writes it into the document. actionPerformed first reports
 * the click. It then checks for an editor, a backing file and a non-empty selection, and stops at
 * the first one that is missing. The suggestion is re-indented by adjustIndent, put into the whole
 * document text in place of the selection, and compared against the file. The accept callback
 * later replaces the range that was selected when the diff was shown with the same re-indented text.
 */
package com.tencent.code.intel.action.chat.codeaction;

import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.contents.DiffContent;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.action.BaseAnAction;
import com.tencent.code.intel.bean.request.Rpc.ChatClickReportRpcRequest;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.diff.DiffUtil;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.CodeTextField;
import com.tencent.code.intel.util.DocumentUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class CompareAction extends BaseAnAction {

    /**
     * Taken from the constructor rather than from the event, so every report, message, diff and
     * write command targets the project the action was built for.
     */
    private Project      project;
    private CodeTextField codeTextField;
    private Turn          turn;

    public CompareAction(Project project, CodeTextField codeTextField, Turn turn) {
        this.project = project;
        this.codeTextField = codeTextField;
        this.turn = turn;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // The click is reported before any check, so it is sent even when no editor or selection
        // is found and no diff is shown.
        ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params(turn.getConversationId(), "",
                Constant.USER_OP.CODE_BLOCK_DIFF.getContent());
        LspService.getInstance().gfChatClickReport(new ChatClickReportRpcRequest(project,
                LspMethods.GFChatClickReport.toString(), params));
        Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
        if (editor == null) {
            Messages.showInfoMessage(LocaleManager.get("ui.chat.code.editorEmpty.message"),
                    LocaleManager.get("ui.chat.code.message.title"));
            return;
        }

        VirtualFile file = FileDocumentManager.getInstance().getFile(editor.getDocument());
        // A document with no backing file ends the action silently, without an info message.
        if (file == null) {
            return;
        }
        SelectionModel selectionModel = editor.getSelectionModel();
        String selectedText = selectionModel.getSelectedText();
        if (selectedText == null || selectedText.isEmpty()) {
            Messages.showInfoMessage(LocaleManager.get("ui.chat.code.selectedEmpty.message"),
                    LocaleManager.get("ui.chat.code.message.title"));
            return;
        }

        final String suggestedText = adjustIndent(selectedText, codeTextField.getText());
        String documentText = editor.getDocument().getText();
        int startOffset = selectionModel.getSelectionStart();
        int endOffset = selectionModel.getSelectionEnd();
        // The selection is replaced inside the full document text so the diff shows the suggestion
        // in context; with text "abcdef" and selection 2..4, the suggestion "XY" yields "abXYef".
        String suggestedContent = documentText.substring(0, startOffset) + suggestedText + documentText.substring(endOffset);
        DiffContent original = DiffContentFactory.getInstance().create(project, file);
        DiffContent suggested = DiffContentFactory.getInstance().create(project, suggestedContent, codeTextField.getFileType());

        // The callback replaces the range captured above, tracked by a range marker so later edits
        // shift it, not the selection at accept time. It runs inside a write command so the replacement is one
        // undoable step with the write access that document edits need.
        final RangeMarker rangeMarker = editor.getDocument().createRangeMarker(startOffset, endOffset);
        DiffUtil.showDiff(project, original, suggested, () -> WriteCommandAction.runWriteCommandAction(project, "Accept Diff", "Tencent Cloud Coding Copilot", () -> {
            if (!rangeMarker.isValid()) {
                return;
            }
            editor.getDocument().replaceString(rangeMarker.getStartOffset(), rangeMarker.getEndOffset(), suggestedText);
        }));
    }

    // Shifts the suggested code right so its first line is indented at least as far as the selection's first line.
    private String adjustIndent(String selected, String suggested) {
        // Only the first line of each text is measured, and later lines keep their relative
        // indentation; if the selection's first line measures 4 and the suggestion's measures 0,
        // every suggested line, blank ones included, gets 4 spaces prepended.
        int selectedIndent = DocumentUtils.getLineIndent(selected.split("\n")[0]);
        // String.split drops trailing empty strings, so a trailing newline in the suggestion is
        // not kept when lines are padded and rejoined.
        String[] suggestedLines = suggested.split("\n");
        int suggestedIndent = DocumentUtils.getLineIndent(suggestedLines[0]);
        if (suggestedIndent >= selectedIndent) {
            // A suggestion already indented as far as the selection or further is returned
            // unchanged and is never shifted left.
            return suggested;
        }
        return Arrays.stream(suggestedLines).map(line -> {
            int repeatCount = selectedIndent - suggestedIndent;
            String spaces = String.join("", Collections.nCopies(repeatCount, " "));
            return spaces + line;
        }).collect(Collectors.joining("\n"));
    }

}
