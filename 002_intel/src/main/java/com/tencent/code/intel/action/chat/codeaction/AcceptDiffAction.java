/*
 * Accepts an applied code diff for a chat code block. A click reports an accept event and finds
 * the file behind the CodeTextField. On the UI thread it opens the file, accepts every pending
 * block of that editor's CodeDiffTask and clears its highlights. Then it resets the block's title
 * and toolbar button panels to the waiting-to-apply state. The panels are found through the
 * CodeTextField's parent container and stored in fields that the nested UI callback reads later.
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

/**
 * @description 用以接受应用DIFF的结果
 */
public class AcceptDiffAction extends BaseAnAction {

    /**
     * Set by the constructor and setter; actionPerformed ignores it and takes the project from the
     * event.
     */
    private Project project;

    private CodeTextField codeTextField;

    private Turn turn;
    //页面组件
    private CodeTextContainer parent;
    private CodeBlockToolbarPanel titleContent;
    private CodeBlockToolbarPanel toolbarContent;

    public AcceptDiffAction(Project project, CodeTextField codeTextField, Turn turn) {
        this.project = project;
        this.codeTextField = codeTextField;
        this.turn = turn;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // This local shadows the field, and the report, the file opening and the diff lookup all
        // use it; with no project nothing happens at all.
        Project project = e.getProject();
        if (project == null) {
            return;
        }
        // The message id is sent as an empty string, so only the conversation id links this event
        // to the chat.
        ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params(turn.getConversationId()
                , "", Constant.USER_OP.CODE_BLOCK_APPLY_ACCEPT.getContent());
        LspService.getInstance().gfChatClickReport(
                new ChatClickReportRpcRequest(project, LspMethods.GFChatClickReport.toString(), params));
        try {
            // If the field sits in some other container, the cast throws ClassCastException; the
            // catch below logs it and no block is accepted.
            parent = (CodeTextContainer) codeTextField.getParent();
            if (parent != null) {
                // Expects the first child of each panel to be a CodeBlockToolbarPanel; an empty
                // panel throws and ends in the catch, before any file is opened.
                titleContent = (CodeBlockToolbarPanel) parent.getTitlePanel().getComponent(0);
                toolbarContent = (CodeBlockToolbarPanel) parent.getCodeToolbar().getComponent(0);
            }
            final String originFilePath = codeTextField.getFilePath();

            VirtualFile virtualFile = FileUtils.findFileByPath(originFilePath);
            // A path with no matching file only logs a warning and returns, after the accept event
            // has already been reported.
            if (virtualFile == null) {
                LogManager.warn(AcceptDiffAction.class, "Apply accept error, can not find file by path: " + originFilePath);
                return;
            }

            ThreadManager.getInstance().runUiThread(() -> {
                // 打开文件编辑器
                OpenFileDescriptor descriptor = new OpenFileDescriptor(project, virtualFile);
                // Opening with focus makes this file the selected editor, and the next line
                // depends on that to obtain the Editor.
                FileEditorManager.getInstance(project).openTextEditor(descriptor, true);

                Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
                if (editor == null) {
                    // Throwing here stops the callback, so no block is accepted and neither panel
                    // is reset.
                    throw new RuntimeException("editor is null");
                }

                boolean writable = editor.getDocument().isWritable();
                // A read-only document shows a message and stops before any block is accepted or
                // any button is reset.
                if (!writable) {
                    Messages.showInfoMessage(LocaleManager.get("ui.chat.code.insert.readonly.message"),
                            LocaleManager.get("ui.chat.code.message.title"));
                    return;
                }

                CodeDiffTask diffTask = CodeDiffTaskManager.getInstance().getTask(editor);
                // acceptAll runs only when this editor has a task that still holds blocks;
                // otherwise the editor is left untouched but the buttons are still reset below.
                if (diffTask != null && !diffTask.getBlocks().isEmpty()) {
                    diffTask.acceptAll();
                    // 清理编辑器中所有标记
                    editor.getMarkupModel().removeAllHighlighters();
                    // Hints are refreshed after the highlighters are removed, so their update sees
                    // the cleared markup.
                    diffTask.forceHintsUpdate();
                }
                // 在这里切换UI线程恢复初始状态
                ThreadManager.getInstance().runUiThread(() -> {
                    // 还原状态
                    if (titleContent != null) {
                        // The fields are read when this inner callback runs, so a setter call in
                        // the meantime changes which panels get reset; both panels receive the
                        // same editor.
                        titleContent.resetBntsStatusToWaitApply(editor);
                    }
                    if (toolbarContent != null) {
                        toolbarContent.resetBntsStatusToWaitApply(editor);
                    }
                });
            });
        } catch (Exception ex) {
            // Failures that reach here, such as the casts above, are printed and logged with the
            // file path and do not propagate to the action framework.
            ex.printStackTrace();
            LogManager.warn(AcceptDiffAction.class, "Accept apply action actionPerformed failed, fileName: " + codeTextField.getFilePath() + ", e: " + ex.getMessage() + ", " + ex);
        }
    }

    /**
     * Until the first click, the parent and panel accessors return null; after that they hold
     * whatever the last actionPerformed found.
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

    public CodeBlockToolbarPanel getToolbarContent() {
        return toolbarContent;
    }

    /**
     * Setters replace the captured state. actionPerformed reassigns parent on every click and the
     * panels whenever parent is non-null, so setting them by hand lasts only until the next click.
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
