/*
 * Shows a line diff between source and target inside a live editor, lets the user accept or reject
 * each changed block, and keeps the blocks' line numbers in step with later edits. calcDiff must
 * run first: it anchors the diff at the line holding startOffset and builds the per-line actions
 * and their grouping into blocks. showDiff writes the INSERT lines into the document so old and
 * new text sit together, and highlights every block line. Accepting a block deletes its DELETE
 * lines and rejecting it deletes its INSERT lines, each inside a write command followed by a
 * highlight redraw and an inlay-hint refresh. updateDiff receives document events and shifts,
 * trims or drops blocks, using two editor user-data keys to tell showDiff's own inserts from user
 * edits.
 */
package com.tencent.code.intel.manager.codediff;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diff.DiffColors;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.tencent.code.intel.bean.inline.DiffActionBlock;
import com.tencent.code.intel.bean.inline.DiffActionLine;
import com.tencent.code.intel.bean.inline.DiffActionType;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ApplyDiffNotifier;
import com.tencent.code.intel.util.CodeDiffUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import org.jetbrains.annotations.NotNull;

/**
 * Lombok generates getters and setters for every field, so callers can read or replace lines and
 * blocks directly; equals and hashCode are also built from these mutable fields.
 */
@Data
public class CodeDiffTask implements IDiffTask {
    /**
     * A non-null project marks an apply task and is the only route to the ApplyDiffNotifier
     * message once the last block is resolved; write commands use the editor's own project
     * instead.
     */
    private Project project;
    private Editor editor;
    /**
     * Document offset where the compared source begins; it is turned into a line number only in
     * calcDiff.
     */
    private int startOffset;
    private String source;
    private String target;
    private String conversationId;
    /**
     * Flat per-line actions with absolute document line numbers; only showDiff walks them, and
     * only their INSERT entries change the document.
     */
    private List<DiffActionLine> lines = new ArrayList<>();
    /**
     * The blocks still offered to the user: accept and reject remove from this list, updateDiff
     * replaces it, and highlighters are drawn only from it.
     */
    private List<DiffActionBlock> blocks = new ArrayList<>();

    /**
     * Instance keys used for line highlights; only their default attributes are passed to the
     * markup model.
     */
    TextAttributesKey INSERTED = TextAttributesKey.createTextAttributesKey("PATCH_INSERTED", DiffColors.DIFF_INSERTED);

    /**
     * Removed lines fall back to the diff conflict colour rather than a deletion colour.
     */
    TextAttributesKey DELETED = TextAttributesKey.createTextAttributesKey("PATCH_DELETED", DiffColors.DIFF_CONFLICT);

    /**
     * Set on the editor before each insert showDiff makes, then read and cleared by updateDiff, so
     * the document event caused by that insert is not treated as a user edit.
     */
    private static final Key<Boolean> SHOW_DIFF_START = Key.create("showDiffStart");
    /**
     * Last line number showDiff reached; while its inserts are still arriving, highlighting is
     * limited to lines at or above it.
     */
    private static final Key<Integer> CURRENT_DIFF_LINE = Key.create("currentDiffLine");

    /**
     * Without a project the task is not an apply task, so resolving the last block sends no
     * notification.
     */
    public CodeDiffTask(Editor editor, int startOffset, String source, String target) {
        this(null, editor, startOffset, source, target);
    }

    public CodeDiffTask(Project project, Editor editor, int startOffset, String source, String target) {
        this.project = project;
        this.editor = editor;
        this.startOffset = startOffset;
        this.source = source;
        this.target = target;
    }

    public boolean hasCodeBlock() {
        return !(blocks == null || blocks.isEmpty());
    }

    public boolean isApplyTask() {
        return project != null;
    }

    @Override
    public void calcDiff() {
        // Lines must be computed before blocks, because blocks are derived from the line list.
        int startLine = CopilotEditorUtils.getLineNumber(editor, startOffset);
        this.lines = CodeDiffUtils.calcLines(editor, startLine, source, target);
        this.blocks = CodeDiffUtils.calcBlocks(lines);
    }

    public void updateOp() {
        // Refreshes inlay hints on a thread supplied by ThreadManager rather than the caller's.
        ThreadManager.getInstance().runThread(this::forceHintsUpdate);
    }

    @Override
    public void showDiff() {
        // All inserts run in one write command; only INSERT lines are written, as DELETE and
        // unchanged lines are expected to already be in the document, which is why accept later
        // removes DELETE lines by number.
        WriteCommandAction.runWriteCommandAction(editor.getProject(), "Show Code Diff", "", () -> {
            for (final DiffActionLine op : lines) {
                // Raised before every insert because updateDiff clears it after each event, so it
                // covers exactly the next document change.
                SHOW_DIFF_START.set(editor, true);

                final int lineNumber = op.getLineNumber();
                CURRENT_DIFF_LINE.set(editor, lineNumber);
                if (DiffActionType.INSERT.equals(op.getType())) {

                    String insertContent = StringUtil.convertLineSeparators(op.getText());
                    // 如果是最后一行，需要在文件的最后另起一行：
                    if (lineNumber >= editor.getDocument().getLineCount()) {
                        insertContent = "\n" + insertContent;
                    }
                    int offset = CopilotEditorUtils.getLineStartOffsetByLine(editor, lineNumber);
                    editor.getDocument().insertString(offset, insertContent);
                    // The caret ends just after the inserted text, including any added leading
                    // break.
                    offset = offset + insertContent.length();
                    editor.getCaretModel().getPrimaryCaret().moveToOffset(offset);
                }
            }
            SHOW_DIFF_START.set(editor, false);
            editor.getSelectionModel().removeSelection();
        });
        // After the writes, all highlighters are rebuilt from blocks (false clears old ones first)
        // and hints are refreshed off the current thread.
        refreshDiffBlockHighlighter(false);
        ThreadManager.getInstance().runThread(this::forceHintsUpdate);
    }

    /**
     * 接受所有更改
     */
    @Override
    public void acceptAll() {
        // Iterates a copy because acceptDiff removes each block from blocks, which would break
        // iteration over the live list.
        List<DiffActionBlock> copiedBlocks = new ArrayList<>(blocks);
        for (DiffActionBlock block : copiedBlocks) {
            acceptDiff(block);
        }
    }

    @Override
    public boolean isStreamTask() {
        return false;
    }

    /**
     * 接受单个更改
     */
    @Override
    public void acceptDiff(DiffActionBlock block) {
        // Snapshot of the block's lines taken before any edit; the block leaves the list first, so
        // document events raised by the deletions below only rewrite the remaining blocks.
        List<DiffActionLine> copiedLines = block.getLines().stream().map(it -> new DiffActionLine(it.getLineNumber(), it.getType(), it.getText())).collect(Collectors.toList());
        blocks.remove(block);
        WriteCommandAction.runWriteCommandAction(editor.getProject(), "Accept Code Diff", "", () -> {
            // A block with only inserts has nothing to delete, since its lines are already in the
            // document; after this return the notification and refresh after the write command
            // still run.
            if (block.isOnlyInsert()) {
                refreshDiffBlockHighlighter(false);
                forceHintsUpdate();
                return;
            }
            int deleteLineCount = 0;
            for (final DiffActionLine line : copiedLines) {
                final int lineNumber = line.getLineNumber() - deleteLineCount;
                if (DiffActionType.DELETE.equals(line.getType())) {
                    deleteSingleLine(lineNumber, editor.getDocument());
                    deleteLineCount += 1;
                } else {
                    // Lines that stay only move the caret to their end.
                    int offset = CopilotEditorUtils.getLineEndOffsetByLine(editor, lineNumber);
                    editor.getCaretModel().getPrimaryCaret().moveToOffset(offset);
                }
            }

            // reformat
            reformatCodeAfterAccept(editor, block);
        });

        // The notification goes out only after the last block is resolved, for an apply task whose
        // project and message bus are still alive.
        if (blocks.isEmpty() && project != null && !project.isDisposed() && !project.getMessageBus().isDisposed()) {
            project.getMessageBus().syncPublisher(ApplyDiffNotifier.TOPIC).resetCodeTextApplyBntsStatus(editor);
        }
        // 删除之后，刷新高亮
        refreshDiffBlockHighlighter(false);
        // 刷新inline提示
        ApplicationManager.getApplication().executeOnPooledThread(this::forceHintsUpdate);
    }

    /**
     * 拒绝所有更改
     */
    @Override
    public void rejectAll() {
        List<DiffActionBlock> copiedBlocks = new ArrayList<>(blocks);
        for (DiffActionBlock block : copiedBlocks) {
            rejectDiff(block);
        }
    }

    /**
     * 拒绝单个更改
     */
    @Override
    public void rejectDiff(DiffActionBlock block) {
        List<DiffActionLine> copiedLines = block.getLines().stream().map(it -> new DiffActionLine(it.getLineNumber(), it.getType(), it.getText())).collect(Collectors.toList());
        blocks.remove(block);
        WriteCommandAction.runWriteCommandAction(editor.getProject(), "Reject Code Diff", "", () -> {
            // Mirrors acceptDiff with the roles swapped: inserted lines are removed, and each
            // removal shifts later numbers up by one.
            int deleteLineCount = 0;
            for (final DiffActionLine line : copiedLines) {
                final int lineNumber = line.getLineNumber() - deleteLineCount;
                if (DiffActionType.INSERT.equals(line.getType())) {
                    deleteSingleLine(lineNumber, editor.getDocument());
                    deleteLineCount += 1;
                } else {
                    int offset = CopilotEditorUtils.getLineEndOffsetByLine(editor, lineNumber);
                    editor.getCaretModel().getPrimaryCaret().moveToOffset(offset);
                }
            }
        });
        if (blocks.isEmpty() && project != null && !project.isDisposed() && !project.getMessageBus().isDisposed()) {
            project.getMessageBus().syncPublisher(ApplyDiffNotifier.TOPIC).resetCodeTextApplyBntsStatus(editor);
        }
        // 删除之后，刷新高亮
        refreshDiffBlockHighlighter(false);
        // 刷新inline提示
        ApplicationManager.getApplication().executeOnPooledThread(this::forceHintsUpdate);
    }

    /**
     * 删除单行
     */
    public void deleteSingleLine(int lineNumber, Document document) {
        int totalLine = document.getLineCount();
        // A line number past the end is ignored.
        if (lineNumber >= totalLine) {
            return;
        }
        int endOffset;
        if (lineNumber == totalLine - 1) {
            endOffset = CopilotEditorUtils.getLineEndOffsetByLine(editor, lineNumber);
        } else {
            endOffset = CopilotEditorUtils.getLineEndOffsetByLine(editor, lineNumber) + 1;
        }
        int startOffset = (lineNumber == totalLine - 1 && lineNumber > 0) ? document.getLineEndOffset(lineNumber - 1) : document.getLineStartOffset(lineNumber);
        document.deleteString(startOffset, endOffset);
        editor.getCaretModel().getPrimaryCaret().moveToOffset(startOffset);
    }


    @Override
    public void updateDiff(DocumentEvent event) {
        // The end position is the start shifted across the old fragment, so for a pure insert the
        // old fragment is empty and the end line equals the start line; for a deletion it is the
        // last line the removed text touched.
        Position startPosition = CopilotEditorUtils.position(editor.getDocument(), event.getOffset());
        Position endPosition = CopilotEditorUtils.shiftByText(startPosition, event.getOldFragment());
        String oldText = event.getOldFragment().toString();
        String newText = event.getNewFragment().toString();

        // Defaults to false when showDiff never set the flag on this editor.
        boolean  showDiffStart = Optional.ofNullable(SHOW_DIFF_START.get(editor)).orElse(false);
        final boolean showedDiff = showDiffStart;
        // A replacement is handled as a deletion of the old text followed by an insert of the new
        // text at the start position.
        if (newText.isEmpty()) { // 删除事件
            updateDeleteChange(startPosition, endPosition, oldText);
        } else {
            // 展示 diff 时自身产生的插入事件不处理
            if (!showDiffStart) {
                if (!oldText.isEmpty()) {
                    updateDeleteChange(startPosition, endPosition, oldText);
                }
                updateInsertChange(startPosition, startPosition, newText);
            }
        }
        // The flag captured before clearing keeps existing highlighters in place during showDiff;
        // clearing it afterwards means user edits see false.
        refreshDiffBlockHighlighter(showedDiff);
        SHOW_DIFF_START.set(editor, false);

    }

    private void reformatCodeAfterAccept(Editor editor, DiffActionBlock block) {
        Project project = editor.getProject();
        if (project == null) return;
        PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
        if (psiFile == null) return;
        int startLineNumber = block.getStartLineNumber();
        // Inserted lines are what remain of the block after acceptance, so their count gives the
        // block's new extent.
        int endLineNumber = startLineNumber + (int) block.getLines().stream().filter(it -> it.getType() == DiffActionType.INSERT).count();
        int startOffset = CopilotEditorUtils.getLineStartOffsetByLine(editor, startLineNumber - 3);
        int endOffset = CopilotEditorUtils.getLineEndOffsetByLine(editor, endLineNumber + 3);
        CodeStyleManager codeStyleManager = CodeStyleManager.getInstance(project);
        // 接受选中的代码块更改后，重新格式化
        codeStyleManager.reformatText(psiFile, startOffset, endOffset);
    }

    private void refreshDiffBlockHighlighter(boolean showDiffStart) {
        if (!showDiffStart) {
            // Removes every highlighter on the editor's markup model, not only those added here.
            editor.getMarkupModel().removeAllHighlighters();
        }


        int currentDiffLine = Optional.ofNullable(CURRENT_DIFF_LINE.get(editor)).orElse(0);
        int docTotalCnt = editor.getDocument().getLineCount();

        for (DiffActionBlock block : blocks) {
            for (DiffActionLine line : block.getLines()) {
                int lineNumber = line.getLineNumber();
                // During showDiff, lines below the last inserted one may not be in their final
                // place yet, so they wait for a later event.
                if (showDiffStart && lineNumber > currentDiffLine) {
                    continue;
                }

                // Lines past the document end cannot take a line highlighter.
                if (lineNumber >= docTotalCnt) {
                    continue;
                }

                // Every action that is not DELETE is drawn with the inserted colour.
                TextAttributesKey textAttributesKey = DiffActionType.DELETE.equals(line.getType()) ? DELETED : INSERTED;
                // Highlights use layer 3000.
                editor.getMarkupModel().addLineHighlighter(lineNumber, 3000, textAttributesKey.getDefaultAttributes());
            }

        }
    }

    private void updateDeleteChange(Position start, Position end, String oldText) {
        int changeStartLine = start.getLine();
        int changeEndLine = end.getLine();

        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one equals the
        // number of line breaks. Example: "a\nb\n" gives three pieces, so two lines were removed.
        int deleteLineCount = oldText.split("\n", -1).length - 1;
        blocks = getUpdateBlockAfterDelete(changeEndLine, changeStartLine, deleteLineCount);
    }

    private void updateInsertChange(Position start, Position end, String newText) {
        int changeStartLine = start.getLine();
        int changeEndLine = end.getLine();

        // Same counting as for deletes; a single-line insert gives zero and only re-reads the
        // touched line.
        int insertLineCount = newText.split("\n", -1).length - 1;
        blocks = getUpdateBlocksAfterInsert(changeEndLine, changeStartLine, insertLineCount);
    }

    /**
     * Classifies each block against the deleted line range. Containment is tested first, so a
     * block exactly matching the range is dropped even though it also counts as inside. A block
     * that fits no case ends with no lines and is dropped.
     */
    @NotNull
    private List<DiffActionBlock> getUpdateBlockAfterDelete(int changeEndLine, int changeStartLine, int deleteLineCount) {
        List<DiffActionBlock> updatedBlocks = new ArrayList<>();
        for (DiffActionBlock block : blocks) {
            int blockStartLine = block.getStartLineNumber();
            int blockEndLine = block.getEndLineNumber();

            // 情况一： [changeStart, changeEnd]    [blockStart, blockEnd]    ===> 整体上移
            boolean isBefore = changeEndLine < blockStartLine;
            // 情况二：[blockStart, blockEnd]      [changeStart, changeEnd]  ===> 继续互不影响
            boolean isAfter = changeStartLine > blockEndLine;
            // 情况三：[blockStart [changeStart, changeEnd]  blockEnd]  ===> changeStartLine - changeEndLine 之内的全部删除
            boolean isInside = changeStartLine >= blockStartLine && changeEndLine <= blockEndLine;
            // 情况四：[changeStart  [blockStart  changeEnd]  blockEnd]  ===> blockStart - changeEndLine 的内容需要删除，
            boolean isIntersectingUp = changeStartLine < blockStartLine && changeEndLine >= blockStartLine && changeEndLine < blockEndLine;
            // 情况五：[blockStart  [changeStart  blockEnd]  changeEnd]  ===> changeStart - blockEnd 的内容需要删除
            boolean isIntersectingDown = changeStartLine <= blockEndLine && changeEndLine > blockEndLine && changeStartLine > blockStartLine ;
            // 情况六：[changeStart [blockStart blockEnd] changeEnd]  ===> 删除的内容包含了这个block中的所有内容，直接抛弃
            boolean isContains = changeStartLine <= blockStartLine && changeEndLine >= blockEndLine;

            // 情况六
            if (isContains) {
                continue;
            }
            // 情况二
            if (isAfter) {
                updatedBlocks.add(block);
                continue;
            }

            List<DiffActionLine> newLines = new ArrayList<>();
            if (isBefore) {
                for (DiffActionLine line : block.getLines()) {
                    int lineNumber = line.getLineNumber();
                    // 该 line 在删除区域后，整体上移
                    newLines.add(new DiffActionLine(lineNumber - deleteLineCount, line.getType(), line.getText()));
                }
                block.setStartLineNumber(block.getStartLineNumber() - deleteLineCount);
            } else if (isInside) {
                // Lines after changeStartLine up to changeEndLine are dropped, since they merged
                // into the start line; the block start is unchanged because it lies at or above
                // the change.
                for (DiffActionLine line : block.getLines()) {
                    int lineNumber = line.getLineNumber();
                    if (lineNumber < changeStartLine) {
                        // 该 line 在删除区域前，直接添加
                        newLines.add(line);
                        continue;
                    }
                    if (lineNumber > changeEndLine) {
                        // 该 line 在删除区域后，整体上移
                        newLines.add(new DiffActionLine(lineNumber - deleteLineCount, line.getType(), line.getText()));
                        continue;
                    }
                    // 该 line 在修改区域内，删除该 line，添加从 startLine 最新的 text
                    if (lineNumber == changeStartLine) {
                        String lineText = CopilotEditorUtils.getLineTextByLineNumber(editor, lineNumber);
                        // The merged line's text is re-read from the editor because the deletion
                        // joined text from several lines into it.
                        newLines.add(new DiffActionLine(changeStartLine, line.getType(), lineText));
                    }
                }
            } else if (isIntersectingUp) {
                // Block lines before changeEndLine were removed with the deletion; the one at
                // changeEndLine now sits at changeStartLine, where the block now starts.
                for (DiffActionLine line : block.getLines()) {
                    int lineNumber = line.getLineNumber();
                    if (lineNumber > changeEndLine) {
                        // 该 line 在删除区域后，整体上移
                        newLines.add(new DiffActionLine(lineNumber - deleteLineCount, line.getType(), line.getText()));
                        continue;
                    }
                    // 该 line 在修改区域内，只保留 changeEndLine 对应的一行，读取 startLine 的 text
                    if (lineNumber == changeEndLine) {
                        String lineText = CopilotEditorUtils.getLineTextByLineNumber(editor, changeStartLine);
                        newLines.add(new DiffActionLine(changeStartLine, line.getType(), lineText));
                    }
                }
                block.setStartLineNumber(changeStartLine);
            } else if (isIntersectingDown) {
                // The deletion cuts off the block's tail: lines after changeStartLine are dropped
                // and the start line's text is re-read.
                for (DiffActionLine line : block.getLines()) {
                    int lineNumber = line.getLineNumber();
                    if (lineNumber < changeStartLine) {
                        // 该 line 在删除区域前，直接保留
                        newLines.add(new DiffActionLine(lineNumber, line.getType(), line.getText()));
                        continue;
                    }
                    // 该 line 在修改区域内，删除该 line 添加从 startLine 读取的 text
                    if (lineNumber == changeStartLine) {
                        String lineText = CopilotEditorUtils.getLineTextByLineNumber(editor, changeStartLine);
                        newLines.add(new DiffActionLine(changeStartLine, line.getType(), lineText));
                    }
                }
            }
            // 只保留仍有内容的块
            if (!newLines.isEmpty()) {
                block.setLines(newLines);
                updatedBlocks.add(block);
            }
        }
        return updatedBlocks;
    }

    /**
     * Same scheme for inserts; as a pure insert has equal start and end lines, every block is
     * either before, after or inside, so there is no containment or overlap case.
     */
    private List<DiffActionBlock> getUpdateBlocksAfterInsert(int changeEndLine, int changeStartLine, int insertLineCount) {
        List<DiffActionBlock> updatedBlocks = new ArrayList<>();
        for (DiffActionBlock block : blocks) {
            int blockStartLine = block.getStartLineNumber();
            int blockEndLine = block.getEndLineNumber();

            // 情况一： [changeStart, changeEnd]    [blockStart, blockEnd]    ===> 向下平移
            boolean isBefore = changeEndLine < blockStartLine;
            // 情况二：[blockStart, blockEnd]      [changeStart, changeEnd]  ===> 继续互不影响
            boolean isAfter = changeStartLine > blockEndLine;
            // 情况三：[blockStart [changeStart, changeEnd]  blockEnd]  ===> changeStart - changeEnd 这一行内的内容需要读取
            //        [changeStart + 1, ...] 的内容需要整体向下平移
            boolean isInside = changeStartLine >= blockStartLine && changeEndLine <= blockEndLine;

            // 情况二
            if (isAfter) {
                updatedBlocks.add(block);
                continue;
            }

            List<DiffActionLine> newLines = new ArrayList<>();
            // A change on the block's first line counts as inside, not before, so typing a new
            // line there widens the block instead of shifting it.
            if (isBefore) {
                for (DiffActionLine line : block.getLines()) {
                    int lineNumber = line.getLineNumber();
                    // 该 line 在插入区域后，整体下移
                    newLines.add(new DiffActionLine(lineNumber + insertLineCount, line.getType(), line.getText()));
                }
                block.setStartLineNumber(block.getStartLineNumber() + insertLineCount);
            } else if (isInside) {
                for (DiffActionLine line : block.getLines()) {
                    int lineNumber = line.getLineNumber();
                    if (lineNumber < changeStartLine) {
                        // 该 line 在插入区域前，直接添加
                        newLines.add(line);
                        continue;
                    }
                    if (lineNumber > changeEndLine) {
                        // 该 line 在插入区域后，整体平移 insertLineCount 量
                        newLines.add(new DiffActionLine(lineNumber + insertLineCount, line.getType(), line.getText()));
                        continue;

                    }
                    // 该 line 在修改区域内，增加 lineCount 个元素，逐个读取
                    for (int i = 0; i <= insertLineCount; i++) {
                        int insertLineNumber = lineNumber + i;
                        String insertLineText = CopilotEditorUtils.getLineTextByLineNumber(editor, insertLineNumber);
                        newLines.add(new DiffActionLine(insertLineNumber, line.getType(), insertLineText));
                    }
                }
            }
            // 只保留仍有内容的块
            if (!newLines.isEmpty()) {
                block.setLines(newLines);
                updatedBlocks.add(block);
            }
        }
        return updatedBlocks;
    }

    /**
     * Clears the inlay-hints modification stamp for this editor through reflection so the hints
     * are recomputed; it is called both inside write commands and on background threads.
     */
    public void forceHintsUpdate() {
        Class<?> inlayHintsPassFactoryClass = null;
        try {
            // The factory class is tried under three names and the first found is used; if none
            // exists the refresh is skipped quietly.
            inlayHintsPassFactoryClass = Class.forName("com.intellij.codeInsight.hints.InlayHintsPassFactory");
        } catch (ClassNotFoundException e) {
            try {
                inlayHintsPassFactoryClass = Class.forName("com.intellij.codeInsight.daemon.impl.InlayHintsPassFactoryInternal");
            } catch (ClassNotFoundException ex) {
                try {
                    inlayHintsPassFactoryClass = Class.forName("com.intellij.codeInsight.daemon.impl.InlayHintsPassFactory");
                } catch (ClassNotFoundException ex1) {
                    // 当前 IDE 版本中不存在该类，放弃刷新
                }
            }
        }
        if (inlayHintsPassFactoryClass == null) return;

        try {
            // clearModificationStamp is reached through the class's static Companion instance,
            // looked up by name.
            final Object companionInstance = inlayHintsPassFactoryClass
                    .getField("Companion").get(null);
            final Class<?> companionClass = companionInstance.getClass();
            final Method method = companionClass.getMethod("clearModificationStamp", Editor.class);
            method.invoke(companionInstance, editor);
        } catch (Exception e) {
            // Reflection failures are logged as warnings and never rethrown, so a missed hint
            // refresh cannot stop accept or reject.
            LogManager.warn(CodeDiffTask.class, "forceHintsUpdate Exception: " + e);
        }
    }
}
