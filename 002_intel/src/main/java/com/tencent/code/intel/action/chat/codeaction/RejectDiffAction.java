/*
 * Handles a reject click on a chat code block. It first reports the click over LSP, then finds the
 * block's container and its two toolbar panels, and opens the block's target file in a focused
 * editor. On the UI thread it rejects every pending block of that editor's CodeDiffTask and clears
 * the editor's highlighters. A second UI dispatch then puts both toolbars back into their
 * wait-to-apply state. The panels are stored in fields so that the nested UI lambdas can read them
 * after the method has set them.
 */
package com.tencent.code.intel.action.chat.codeaction;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.action.BaseAnAction;
import com.tencent.code.intel.bean.request.Rpc.ChatClickReportRpcRequest;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.manager.codediff.CodeDiffTask;
import com.tencent.code.intel.manager.codediff.CodeDiffTaskManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.CodeBlockToolbarPanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.CodeTextContainer;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.CodeTextField;
import com.tencent.code.intel.util.FileUtils;

import org.jetbrains.annotations.NotNull;

public class RejectDiffAction extends BaseAnAction {
    /**
     * The constructor stores this project, but actionPerformed declares its own local from the
     * event and uses that one; this field is only reached through the accessors.
     */
    private Project project;
    private CodeTextField codeTextField;
    private Turn turn;
    /**
     * These three fields are reassigned on every run, and only when the code field has a container
     * parent; otherwise they keep their earlier values.
     */
    private CodeTextContainer parent;
    private CodeBlockToolbarPanel titleContent;
    private CodeBlockToolbarPanel codeBlockToolbarPanel;

    public RejectDiffAction(Project project, CodeTextField codeTextField, Turn turn) {
        this.project = project;
        this.codeTextField = codeTextField;
        this.turn = turn;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            return;
        }
        // The report is sent before the file is looked up, so a reject is counted even when the
        // file is missing or read-only.
        ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params(turn.getConversationId(), "", Constant.USER_OP.CODE_BLOCK_APPLY_REJECT.getContent());
        LspService.getInstance().gfChatClickReport(new ChatClickReportRpcRequest(project, LspMethods.GFChatClickReport.toString(), params));

        try {
            // If the parent is not a CodeTextContainer, the cast throws and the catch below logs
            // it; no file is opened in that case.
            parent = (CodeTextContainer) codeTextField.getParent();
            if (parent != null) {
                // Both panels are expected to be the first child of the title panel and of the
                // code toolbar; a different first child fails the cast the same way.
                titleContent = (CodeBlockToolbarPanel) parent.getTitlePanel().getComponent(0);
                codeBlockToolbarPanel = (CodeBlockToolbarPanel) parent.getCodeToolbar().getComponent(0);
            }

            String originFilePath = codeTextField.getFilePath();
            VirtualFile virtualFile = FileUtils.findFileByPath(originFilePath);
            if(virtualFile == null){
                LogManager.warn(ApplyDiffAction.class, "Apply reject error, can not find file by path: " + originFilePath);
                return;
            }
            ThreadManager.getInstance().runUiThread(() -> {
                OpenFileDescriptor descriptor = new OpenFileDescriptor(project, virtualFile);
                // Focus is requested so that getSelectedTextEditor below returns the editor for
                // this file and not an earlier one.
                FileEditorManager.getInstance(project).openTextEditor(descriptor, true);

                Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
                if (editor == null) {
                    throw new RuntimeException("editor is null");
                }

                // On a read-only document only the info dialog appears; the diff task and the
                // toolbars are left as they are.
                boolean isWritable = editor.getDocument().isWritable();
                if (!isWritable) {
                    Messages.showInfoMessage(LocaleManager.get("ui.chat.code.insert.readonly.message"), LocaleManager.get("ui.chat.code.message.title"));
                    return;
                }
                // 释放CodeDiffTask
                CodeDiffTask diffTask = CodeDiffTaskManager.getInstance().getTask(editor);
                // Highlighters are removed only when there were pending blocks, and
                // removeAllHighlighters clears every highlighter in the editor's markup, not only
                // the diff ones.
                if (diffTask != null && !diffTask.getBlocks().isEmpty()) {
                    diffTask.rejectAll();
                    // 移除所有高亮
                    editor.getMarkupModel().removeAllHighlighters();
                    diffTask.forceHintsUpdate();
                }

                // This second dispatch runs even when there was no diff task, so the toolbars are
                // always reset once a writable editor is open.
                ThreadManager.getInstance().runUiThread(() -> {
                    if(titleContent != null){
                        titleContent.resetBntsStatusToWaitApply(editor);
                    }
                    if (codeBlockToolbarPanel != null){
                        codeBlockToolbarPanel.resetBntsStatusToWaitApply(editor);
                    }
                });
            });
        } catch (Exception ex) {
            // Only failures raised before the UI dispatch reach this handler.
            ex.printStackTrace();
            LogManager.warn(RejectDiffAction.class, "Reject apply action actionPerformed failed, fileName: " + codeTextField.getFilePath() + ", e: " + ex.getMessage() + ", " + ex);
        }
    }

    /**
     * These accessors return the stored references as they are; the cached panels are null until a
     * run has found a parent.
     */
    public Project getProject() {
        return project;
    }

    public CodeTextField getCodeTextField() {
        return codeTextField;
    }

    public Turn getTurn() {
        return turn;
    }

    public CodeTextContainer getParent() {
        return parent;
    }

    public CodeBlockToolbarPanel getTitleContent() {
        return titleContent;
    }

    public CodeBlockToolbarPanel getCodeBlockToolbarPanel() {
        return codeBlockToolbarPanel;
    }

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

    public void setCodeBlockToolbarPanel(CodeBlockToolbarPanel codeBlockToolbarPanel) {
        this.codeBlockToolbarPanel = codeBlockToolbarPanel;
    }
}
