/*
 * Applies a code block from a chat answer to its target file as a reviewable diff in the editor.
 * On a click it reports the action, resolves the block's file, opens it on the UI thread and
 * clears any pending diff on that editor. Inside one write command it builds a CodeDiffTask in one
 * of two ways: search/replace mode locates a fuzzy match of the search text, while diff mode
 * compares a line range with the block's code. The task is then run, and the block's two toolbar
 * panels are switched to their after-apply state for that editor.
 */
package com.tencent.code.intel.action.chat.codeaction;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.action.BaseAnAction;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.bean.request.Rpc.ChatClickReportRpcRequest;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.manager.codediff.CodeDiffTask;
import com.tencent.code.intel.manager.codediff.CodeDiffTaskManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.CodeToDiffApply;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.CodeBlockToolbarPanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.CodeTextContainer;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.CodeTextField;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ApplyDiffNotifier;
import com.tencent.code.intel.util.CodeSearchReplaceUtils;
import com.tencent.code.intel.util.FileUtils;
import com.tencent.code.intel.util.FuzzyMatchResult;
import com.tencent.code.intel.util.FuzzyMatcherUtil;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class ApplyDiffAction extends BaseAnAction {
    /**
     * The constructor's project is the one passed to each CodeDiffTask; actionPerformed itself
     * uses the event's project for reporting, opening the file and the write command.
     */
    private Project project;
    private CodeTextField codeTextField;
    private Turn turn;
    /**
     * These three are filled on each click from the code field's container and stay null until
     * then, or if the field has no parent; the queued UI callback reads them after the write
     * command.
     */
    private CodeTextContainer parent;
    private CodeBlockToolbarPanel titleContent;
    private CodeBlockToolbarPanel toolbarContent;

    public ApplyDiffAction(Project project, CodeTextField codeTextField, Turn turn) {
        this.project = project;
        this.codeTextField = codeTextField;
        this.turn = turn;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null){
            return;
        }
        // The click is reported before the file is resolved, so it is counted even when the apply
        // stops early.
        ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params(turn.getConversationId(),"", Constant.USER_OP.CODE_BLOCK_APPLY.getContent());
        LspService.getInstance().gfChatClickReport(new ChatClickReportRpcRequest(project, LspMethods.GFChatClickReport.toString(),params));
        try {
            // The casts expect the field to sit in a CodeTextContainer whose title and toolbar
            // panels hold a CodeBlockToolbarPanel as their first child; otherwise the exception is
            // caught and logged below.
            parent = (CodeTextContainer)codeTextField.getParent();
            if (parent != null) {
                titleContent = (CodeBlockToolbarPanel)parent.getTitlePanel().getComponent(0);
                toolbarContent = (CodeBlockToolbarPanel)parent.getCodeToolbar().getComponent(0);
            }
            String originFilePath = codeTextField.getFilePath();
            final String fileName = FileUtils.extractFileName(originFilePath);
            // Find the actual file path
            VirtualFile virtualFile = FileUtils.findFileByPath(originFilePath);
            // With no matching file nothing is opened or changed; only a warning is logged.
            if (virtualFile == null) {
                LogManager.warn(ApplyDiffAction.class, "Apply diff error, can not find file by path: " + originFilePath);
                return;
            }
            // Opening editors, showing dialogs and changing documents all belong on the UI thread,
            // so the rest of the work is queued there.
            ThreadManager.getInstance().runUiThread(() -> {
                // Open the file in the editor
                OpenFileDescriptor descriptor = new OpenFileDescriptor(project, virtualFile);
                FileEditorManager.getInstance(project).openTextEditor(descriptor, true);
                Editor selectedEditor = FileEditorManager.getInstance(project).getSelectedTextEditor();
                if (selectedEditor == null) {
                    throw new RuntimeException("editor is null");
                }

                boolean isWritable = selectedEditor.getDocument().isWritable();
                // A read-only document gets an info dialog and no diff, so no write command is
                // attempted on it.
                if (!isWritable) {
                    Messages.showInfoMessage(LocaleManager.get("ui.chat.code.insert.readonly.message"), LocaleManager.get("ui.chat.code.message.title"));
                    return;
                }
                final CodeDiffTask diffTask = CodeDiffTaskManager.getInstance().getTask(selectedEditor);
                // An older diff still pending in this editor is rejected, its highlights and hints
                // are cleared, and listeners reset their apply buttons, so two diffs never overlap
                // in one editor.
                if (diffTask != null && !diffTask.getBlocks().isEmpty()) {
                    diffTask.rejectAll();
                    selectedEditor.getMarkupModel().removeAllHighlighters();
                    diffTask.forceHintsUpdate();
                    // The message bus is only used while the project and bus are both alive, since
                    // publishing after disposal would fail.
                    if (!project.isDisposed() && !project.getMessageBus().isDisposed()) {
                        project.getMessageBus().syncPublisher(ApplyDiffNotifier.TOPIC).resetCodeTextApplyBntsStatus(selectedEditor);
                    }
                }
                // 在写入命令中执行代码修改
                WriteCommandAction.runWriteCommandAction(project, "apply code", "CopilotChatCodeTextContainerAction", () -> {
                    CodeToDiffApply codeToDiffApply = new CodeToDiffApply();
                    try {
                        CodeDiffTask codeDiffTask;
                        codeToDiffApply.setFileName(fileName);
                        codeToDiffApply.setOriginCode(codeTextField.getOriginCode());
                        codeToDiffApply.setLanguage(codeTextField.getLanguage());
                        if (!(codeToDiffApply.getFileName().contains(":"))) {
                            codeToDiffApply.setRange(new Range(new Position(0, 0), new Position(Math.max(0, selectedEditor.getDocument().getLineCount() - 1) , 0)));
                        } else {
                            codeToDiffApply.setRange(FileUtils.getRangeByFilePath(codeToDiffApply.getFileName()));
                        }

                        // The returned object replaces the local one, and its search/replace flag
                        // decides which builder below makes the task.
                        codeToDiffApply = CodeSearchReplaceUtils.loadSearchReplaceCodes(codeToDiffApply);
                        if (codeToDiffApply.isSearchReplaceMode()) {
                            codeDiffTask = this.runApplyBySearchReplaceMode(codeToDiffApply, selectedEditor);
                        } else {
                            codeDiffTask = this.runApplyByDiffMode(codeToDiffApply, selectedEditor);
                        }

                        // Tagging the task with the conversation id links the diff to the chat it
                        // came from.
                        codeDiffTask.setConversationId(turn.getConversationId());

                        CodeDiffTaskManager.getInstance().run(codeDiffTask);
                        // The panel updates are queued again for the UI thread, so they run after
                        // the write command and only when the task was built and started without
                        // an exception.
                        ThreadManager.getInstance().runUiThread(() -> {
                            if(titleContent != null) {
                                titleContent.setApplyDiffEditor(selectedEditor);
                                titleContent.setAcceptDiffAivaliable(true);
                                titleContent.resetBntsStatusToAfterApply(selectedEditor);
                            }
                            if (toolbarContent != null) {
                                toolbarContent.setApplyDiffEditor(selectedEditor);
                                toolbarContent.setAcceptDiffAivaliable(true);
                                toolbarContent.resetBntsStatusToAfterApply(selectedEditor);
                            }
                        });
                    } catch (Exception innerEx) {
                        LogManager.warn(ApplyDiffAction.class, "Apply to action actionPerformed failed, e:" + innerEx.getMessage());
                    }
                });
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            LogManager.warn(ApplyDiffAction.class, "apply to action actionPerformed failed, fileName: " + codeTextField.getFilePath() + ", e: " + ex.getMessage() + ", " + ex);
        }
    }

    private CodeDiffTask runApplyByDiffMode(CodeToDiffApply codeToDiffApply, Editor editor) {
        jumpToLine(editor, codeToDiffApply.getRange().getStart().getLine());
        int startOffset = editor.getDocument().getLineStartOffset(codeToDiffApply.getRange().getStart().getLine());
        int endOffset = editor.getDocument().getLineEndOffset(codeToDiffApply.getRange().getEnd().getLine());
        String source = editor.getDocument().getText(new TextRange(startOffset, endOffset));
        return new CodeDiffTask(project, editor, startOffset, source, codeToDiffApply.getOriginCode());
    }

    private CodeDiffTask runApplyBySearchReplaceMode(CodeToDiffApply codeToDiffApply, Editor editor) throws Exception {
        // if search code is empty, append it to the end of file
        if (StringUtils.isBlank(codeToDiffApply.getSearchCode())) {
            jumpToLine(editor, editor.getDocument().getTextLength());
            return new CodeDiffTask(project, editor, editor.getDocument().getTextLength(), "", codeToDiffApply.getReplaceCode());
        }

        codeToDiffApply.setFuzzyMatchResults(FuzzyMatcherUtil.find(editor.getDocument().getText(), codeToDiffApply.getSearchCode()));
        // Only the first fuzzy result is used; an empty result list or a first result marked not
        // found aborts the apply with an exception.
        if (codeToDiffApply.getFuzzyMatchResults().isEmpty() || !codeToDiffApply.getFuzzyMatchResults().get(0).isFound()) {
            LogManager.warn(ApplyDiffAction.class, "apply to action actionPerformed failed, can't find origin code.");
            throw  new Exception("apply search replace action failed, can't find matched origin code");
        }

        FuzzyMatchResult matchResult = codeToDiffApply.getFuzzyMatchResults().get(0);
        jumpToLine(editor, editor.getDocument().getLineNumber(matchResult.getPosition()));
        // The matched text, not the search text, becomes the old side of the diff, so small
        // differences the fuzzy matcher allowed still line up with the document.
        return new CodeDiffTask(project, editor, matchResult.getPosition(), matchResult.getMatchedText(), codeToDiffApply.getReplaceCode());
    } 

    /**
     * Line numbers are zero-based logical lines; the caret goes to column 0 and the view is
     * centred on it so the diff start is visible.
     */
    public static void jumpToLine(Editor editor, int lineNumber) {
        // 获取编辑器的 CaretModel
        CaretModel caretModel = editor.getCaretModel();

        // 移动到指定行的开始位置
        caretModel.moveToLogicalPosition(new LogicalPosition(lineNumber, 0));

        // 滚动到当前位置，确保用户能够看到该行
        editor.getScrollingModel().scrollToCaret(ScrollType.CENTER);
    }

    public Project getProject() {
        return this.project;
    }

    public CodeTextField getCodeTextField() {
        return this.codeTextField;
    }

    public Turn getTurn() {
        return this.turn;
    }

    public CodeTextContainer getParent() {
        return this.parent;
    }

    public CodeBlockToolbarPanel getTitleContent() {
        return this.titleContent;
    }

    public CodeBlockToolbarPanel getToolbarContent() {
        return this.toolbarContent;
    }

    /**
     * The setters only swap fields; the title and toolbar panels and the parent are overwritten
     * again on the next click.
     */
    public void setProject(Project project) {
        this.project = project;
    }

    public void setCodeTextField(CodeTextField codeTextField) {
        this.codeTextField = codeTextField;
    }

    public void setTurn(Turn turn) {
        this.turn = turn;
    }

    public void setParent(CodeTextContainer parent) {
        this.parent = parent;
    }

    public void setTitleContent(CodeBlockToolbarPanel titleContent) {
        this.titleContent = titleContent;
    }

    public void setToolbarContent(CodeBlockToolbarPanel toolbarContent) {
        this.toolbarContent = toolbarContent;
    }
}
