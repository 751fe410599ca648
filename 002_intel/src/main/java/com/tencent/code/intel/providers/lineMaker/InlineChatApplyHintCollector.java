/*
 * Draws block inlay rows above the diff blocks of the editor's current code diff task. Each row
 * has per-block accept and reject links, and the first block's row also gets an icon plus
 * accept-all and reject-all links showing their shortcuts. collect checks plugin availability, the
 * editor's state, the inline chat switches and the login state, then hands off to handleDiffTasks.
 * handleDiffTasks looks up the task for the editor in CodeDiffTaskManager and builds the rows. A
 * click runs the matching action on the task, then reportClick sends a click report through
 * LspService. A lock-guarded set of line-start offsets stops any line from getting a second row.
 */
package com.tencent.code.intel.providers.lineMaker;

import com.intellij.codeInsight.hints.FactoryInlayHintsCollector;
import com.intellij.codeInsight.hints.InlayHintsSink;
import com.intellij.codeInsight.hints.presentation.InlayPresentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.bean.inline.DiffActionBlock;
import com.tencent.code.intel.bean.request.Rpc.ChatClickReportRpcRequest;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.InlineChatService;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.manager.codediff.CodeDiffTask;
import com.tencent.code.intel.manager.codediff.CodeDiffTaskManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.DocumentUtils;
import com.tencent.code.intel.util.PluginUtils;
import com.tencent.code.intel.util.ShortCutUtils;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

public class InlineChatApplyHintCollector extends FactoryInlayHintsCollector {
    private final Editor editor;
    private final PsiFile file;
    /**
     * Line-start offsets that already have a hint row; nothing here ever clears it, so for the
     * whole life of this collector an offset is drawn at most once, even if the block under it
     * changes later.
     */
    private Set<Integer> collectedHints;
    /**
     * Makes the contains-then-add on collectedHints and the sink write one atomic step if collect
     * runs on more than one thread.
     */
    private ReentrantLock lock;
    public InlineChatApplyHintCollector(PsiFile psiFile,Editor editor){
        super(editor);
        this.file = psiFile;
        this.editor = editor;
        collectedHints = new LinkedHashSet<>();
        lock = new ReentrantLock();
    }

    /**
     * Both steps run on the UI thread through ThreadManager, since the selection model and the
     * process bar are editor UI state.
     */
    private void closeInlineChatProcessBarAndResetSeletion(){
        ThreadManager.getInstance().runUiThread(() -> {
            editor.getSelectionModel().removeSelection();
            InlineChatService.getInstance().closeInlineChatProcessBar(editor);
        });
    }

    /**
     * Silently does nothing for a null or disposed editor, a null op, a null task, or a task that
     * is not an apply task, so clicks on other diff tasks are never reported; the task's
     * conversation id is sent as the session.
     */
    public void reportClick(Editor editor,Constant.USER_OP userOP,CodeDiffTask task){
        if(editor == null || editor.isDisposed()){
            return;
        }
        if(userOP == null || task == null || !task.isApplyTask()){
            return;
        }
        String session = task.getConversationId();
        Project project = editor.getProject();
        ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params(session,"",userOP.getContent());
        LspService.getInstance().gfChatClickReport(new ChatClickReportRpcRequest(project,LspMethods.GFChatClickReport.toString(),params));
    }

    /**
     * Always returns false, which tells the platform to stop walking the PSI tree, so one pass
     * over the task's blocks happens per collection run instead of one per element.
     */
    public boolean handleDiffTasks(@NotNull PsiElement psiElement, @NotNull Editor editor,@NotNull InlayHintsSink sink){
        CodeDiffTask task = CodeDiffTaskManager.getInstance().getTask(editor);
        if(task != null) {
            List<DiffActionBlock> blocks = task.getBlocks();
            for (int i=0;i<blocks.size();i++) {
                DiffActionBlock block = blocks.get(i);
                int row = block.getStartLineNumber();
                // Skips blocks whose start line is past the end of the document: with 10 lines
                // (rows 0 to 9), a block starting at row 10 gets no hint.
                if (row < editor.getDocument().getLineCount()) {
                    // Start offset of the block's first line; it is both where the block inlay is
                    // anchored and the key used for de-duplication.
                    int offset = CopilotEditorUtils.getLineStartOffsetByLine(editor, row);

                    int lineStart = 0;
                    int lineEnd = 0;
                    boolean isApplyTask = task.isApplyTask();
                    // The line whose indentation the row copies differs by task kind: apply tasks
                    // use getStartLineNumberIngoreEmptyLine, while other tasks use the line right
                    // after the block's start row.
                    if (isApplyTask){
                        int emptyLineStart = block.getStartLineNumberIngoreEmptyLine();
                        lineStart = CopilotEditorUtils.getLineStartOffsetByLine(editor,emptyLineStart);
                        lineEnd = CopilotEditorUtils.getLineEndOffsetByLine(editor,emptyLineStart);
                    }else {
                        lineStart = CopilotEditorUtils.getLineStartOffsetByLine(editor,row+1);
                        lineEnd = CopilotEditorUtils.getLineEndOffsetByLine(editor,row+1);
                    }
                    String lineContent = editor.getDocument().getText(new TextRange(lineStart, lineEnd));
                    // The indent is treated as a count of space widths; at the inset step, an
                    // indent of 4 with a 7 px space width shifts the row 28 px right, so the links
                    // line up with the code.
                    int offsetShift = DocumentUtils.getLineIndent(lineContent);
                    // The lock covers the check, the building of the presentations and the sink
                    // write, so two threads cannot both pass the contains test for one offset.
                    lock.lock();
                    try{
                        // each line offset gets its hint row only once
                        if(!collectedHints.contains(offset)) {
                            collectedHints.add(offset);
                            // One separator instance is reused at every place a " | " is needed in
                            // the row.
                            InlayPresentation separator = getFactory().smallText(" | ");
                            List<InlayPresentation> presentationList = new ArrayList<>();
                            // Only the block at index 0 gets the prefix, giving a row of icon,
                            // accept all (shortcut) | reject all (shortcut) | accept | reject;
                            // later blocks show only accept | reject.
                            if(i==0){
                                String acceptAllShortKey = ShortCutUtils.getShortcutText("com.tencent.code.intel.action.chat.inline.AcceptAllDiffAction","");
                                String rejectAllShortKey = ShortCutUtils.getShortcutText("com.tencent.code.intel.action.chat.inline.RejectAllDiffAction","");
                                InlayPresentation activateIcon = getFactory().icon(SdkIcons.COPILOT_ACTIVATE_10);
                                String acceptAllTxt = LocaleManager.get("ui.chat.inline.action.diff.acceptAll") + "("+ acceptAllShortKey +")";
                                String rejectAllTxt = LocaleManager.get("ui.chat.inline.action.diff.rejectAll") + "("+ rejectAllShortKey +")";
                                // Each lambda holds the task (and, for the per-block links, the
                                // block) from this pass, so a click acts on the task that existed
                                // when the row was built; the task action runs before the report.
                                InlayPresentation acceptAllPresentation = getFactory().referenceOnHover(
                                        getFactory().smallText(acceptAllTxt),
                                        (MouseEvent mouseEvent, Point point) -> {
                                            task.acceptAll();
                                            reportClick(editor,Constant.USER_OP.INLINE_APPLY_ACCEPT_ALL,task);
                                        });
                                InlayPresentation rejectAllPresentation = getFactory().referenceOnHover(
                                        getFactory().smallText(rejectAllTxt),
                                        (MouseEvent mouseEvent, Point point) -> {
                                            task.rejectAll();
                                            reportClick(editor,Constant.USER_OP.INLINE_APPLY_REJECT_ALL,task);
                                        });
                                presentationList.add(activateIcon);
                                presentationList.add(acceptAllPresentation);
                                presentationList.add(separator);
                                presentationList.add(rejectAllPresentation);
                                presentationList.add(separator);
                            }
                            String acceptTxt = LocaleManager.get("ui.chat.inline.action.diff.accept");
                            String rejectTxt = LocaleManager.get("ui.chat.inline.action.diff.reject");
                            InlayPresentation highLightRanges = getFactory().referenceOnHover(
                                    getFactory().smallText(acceptTxt),
                                    (MouseEvent mouseEvent, Point point) -> {
                                        // acceptDiff and rejectDiff act on this one block only,
                                        // and the report is tagged as a partial accept or reject.
                                        task.acceptDiff(block);
                                        reportClick(editor,Constant.USER_OP.INLINE_APPLY_ACCEPT_PART,task);
                                    });
                            InlayPresentation highLightRemoved = getFactory().referenceOnHover(
                                    getFactory().smallText(rejectTxt),
                                    (MouseEvent mouseEvent, Point point) -> {
                                        task.rejectDiff(block);
                                        reportClick(editor,Constant.USER_OP.INLINE_APPLY_REJECT_PART,task);
                                    });
                            presentationList.add(highLightRanges);
                            presentationList.add(separator);
                            presentationList.add(highLightRemoved);
                            InlayPresentation seq = getFactory().seq(presentationList.toArray(new InlayPresentation[presentationList.size()]));
                            int offsetShiftWidth = offsetShift * EditorUtil.getPlainSpaceWidth(editor);
                            InlayPresentation seqWithSpace = getFactory().inset(seq,offsetShiftWidth,0,0,0);
                            // Adds a block inlay at the line-start offset; the two true flags tie
                            // it to the text before it and show it above the line, so the row sits
                            // just over the block's first line.
                            sink.addBlockElement(offset,true,true,0,seqWithSpace);
                        }
                    }finally {
                        lock.unlock();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean collect(@NotNull PsiElement psiElement, @NotNull Editor editor, @NotNull InlayHintsSink sink) {
        // Each check below returns false, which ends collection with no hints, whenever the plugin
        // is unavailable, the editor is disposed, inline chat is switched off by product or
        // settings, or no user is logged in.
        if(!PluginUtils.isPluginAvailable()){
            return false;
        }
        if (editor.isDisposed()) {
            return false;
        }
        boolean inlineChatEnable = ProductService.getInstance().isInlineChatEnabled() && CopilotSettingsService.getInstance().isInlineChatEnable();
        boolean isLogged = GFCopilotService.getInstance().getCopilotLoginState().get();
        if(!inlineChatEnable || !isLogged){
            return false;
        }
        return handleDiffTasks(psiElement,editor,sink);
    }
}
