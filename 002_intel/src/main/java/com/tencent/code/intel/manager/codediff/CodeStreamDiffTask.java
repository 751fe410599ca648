/*
 * Turns a streamed chat reply into live edits in an IntelliJ editor, and tracks the changed
 * regions as blocks the user can accept or reject. calcDiff resumes reading target lines from
 * chatDiffData at its saved cursor, queues DiffActionLine edits in diffActionLines and appends
 * DiffActionBlock entries to blocks. showDiff then applies the queue inside a write command and
 * clears it. updateDiff, fed by document events, shifts or trims blocks so their line numbers
 * follow later edits, and redraws line highlighters. The editor user-data keys SHOW_DIFF_START and
 * CURRENT_DIFF_LINE carry state from showDiff to updateDiff, and cancellation is read from the
 * ChatSession registered for the editor.
 */
package com.tencent.code.intel.manager.codediff;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diff.DiffColors;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.tencent.code.intel.action.chat.inline.ChatSession;
import com.tencent.code.intel.action.chat.inline.ChatSessionManager;
import com.tencent.code.intel.bean.inline.DiffActionBlock;
import com.tencent.code.intel.bean.inline.DiffActionLine;
import com.tencent.code.intel.bean.inline.DiffActionType;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.inline.InlineChatDiffData;
import com.tencent.code.intel.util.CodeDiffUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.InlayHitsUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.Data;
import org.jetbrains.annotations.NotNull;

@Data
public class CodeStreamDiffTask implements IDiffTask {
    /**
     * Also the key under which ChatSessionManager stores the session and under which the two
     * user-data flags are kept.
     */
    private Editor editor;//编辑器
    /**
     * Holds the cursors (source, target and start line index, hasDeleteSize) and the finish and
     * loaded flags; it persists between calls, so each calc pass continues where the last one
     * stopped.
     */
    private InlineChatDiffData chatDiffData;//InlineChat传入的数据


    /**
     * Queue of edits from the latest calc pass; each calc pass clears it first, and showDiff
     * applies it in order and then clears it.
     */
    private List<DiffActionLine> diffActionLines = new ArrayList<>();//每一行差异的行号
    /**
     * Units for accept and reject, numbered by document line; calc passes only add to it, and
     * updateDiff keeps the numbers in step with later document edits.
     */
    private List<DiffActionBlock> blocks = new ArrayList<>();

    // 差异高亮使用的颜色 key
    TextAttributesKey INSERTED = TextAttributesKey.createTextAttributesKey("PATCH_INSERTED", DiffColors.DIFF_INSERTED);
    /**
     * In refreshDiffBlockHighlighter, DELETE lines get this key and every other type gets
     * INSERTED.
     */
    TextAttributesKey DELETED = TextAttributesKey.createTextAttributesKey("PATCH_DELETED", DiffColors.DIFF_CONFLICT);

    /**
     * True while showDiff is writing its own lines, so updateDiff does not shift blocks for those
     * insertions; cleared at the end of updateDiff and in reset.
     */
    private final static Key<Boolean> SHOW_DIFF_START = Key.create("showDiffStart");
    /**
     * Line number of the last edit showDiff applied; while streaming, highlighters are drawn only
     * up to this line.
     */
    private final static Key<Integer> CURRENT_DIFF_LINE = Key.create("currentDiffLine");
    // 待删除代码中的注释，进行过滤
    private String commentRegex = " *//.*";

    /**
     * In cover mode a target line starting with "+" is new text and one starting with "-" is
     * removed text; a leading space marks a context line and is stripped.
     */
    private final String insertSign = "+";
    private final String deleteSign = "-";
    private final String noChangeSign = "[*]";

    /**
     * No session is created here; cancel state is always looked up in ChatSessionManager by
     * editor.
     */
    public CodeStreamDiffTask(Editor editor, InlineChatDiffData inlineChatDiffData) {

        this.editor = editor;
        this.chatDiffData = inlineChatDiffData;
    }

    /**
     * Swaps in a new data object, so the next calc pass resumes from that object's cursors rather
     * than from the old ones.
     */
    public void updateTargetConfig(InlineChatDiffData inlineChatDiffData) {
        this.chatDiffData = inlineChatDiffData;
    }

    /**
     * Returns without work when the session is cancelled or missing; otherwise it always runs the
     * cover-mode pass, never the local one.
     */
    @Override
    public void calcDiff() {
        // 已经停止的任务，不再计算
        Boolean isCanceled = isCancelled();
        if (isCanceled) {
            return;
        }
        calcCoverModeDiff();
    }

    /**
     * 局部修改流式输出
     */
    public void calcLocalModeDiff() {
        // Walks source and target lines in step and compares each pair after re-indenting the
        // target line; the start line index is the document line where the next edit goes, and it
        // moves with every line emitted or consumed.
        diffActionLines.clear();
        String lineSeparator = "\n";
        // Stops as soon as either side runs out, so a target that is still streaming keeps its
        // index where it stopped.
        while (chatDiffData.getSourceLineIndex() < chatDiffData.getSource().length && chatDiffData.getTargetLineIndex() < chatDiffData.getTarget().size()) {
            String sourceLine = chatDiffData.getCurSourceLine();
            String targetLine = chatDiffData.getCurTargetLine();

            //计算缩进
            int curIndent = CodeDiffUtils.calculateIndentation(sourceLine);
            // Only indented source lines update the stored indent; flush-left and empty lines keep
            // the previous indent for the lines that follow.
            if (curIndent > 0) {
                chatDiffData.setIndent(curIndent);
            }
            // Empty target lines are not re-indented, so they compare equal only to an empty
            // source line.
            if (!targetLine.isEmpty()) {
                targetLine = CodeDiffUtils.resetCodeIndent(targetLine, chatDiffData.getIndent());
            }
            // Equal lines emit nothing: the source index moves here, and the start and target
            // indexes move in the shared step below.
            if (sourceLine.equals(targetLine)) {
                // 相同
                chatDiffData.addSourceLineIndex(1);
            } else if (sourceLine.isEmpty() && !targetLine.isEmpty()) {
                // An empty source line against a non-empty target line is consumed alone; the
                // target index stays put, so the same target line is compared with the next source
                // line, and continue skips the shared step.
                chatDiffData.addSourceLineIndex(1);
                chatDiffData.addStartLineIndex(1);
                continue;
            } else if (targetLine.startsWith(sourceLine)) {
                // 删除部分代码
                diffActionLines.add(new DiffActionLine(chatDiffData.getStartLineIndex(), DiffActionType.DELETE, sourceLine + lineSeparator));
                // The old line is rewritten as DELETE at the start index and the new line as
                // INSERT one line below; with start index 10 that gives DELETE at 10, INSERT at
                // 11, and the shared step then moves the start index to 12.
                chatDiffData.addStartLineIndex(1);
                // 新增部分对话内容
                diffActionLines.add(new DiffActionLine(chatDiffData.getStartLineIndex(), DiffActionType.INSERT, targetLine + lineSeparator));
                chatDiffData.addSourceLineIndex(1);
            } else if (Pattern.matches(commentRegex, sourceLine)) {
                // 待删除代码内容全为注释, 修改跳过，仅新增内容
                chatDiffData.addSourceLineIndex(1);
                // A source line that is only a comment is consumed without any edit; the target
                // line waits for the next source line.
                chatDiffData.addStartLineIndex(1);
                continue;
            } else {
                // 新增内容
                diffActionLines.add(new DiffActionLine(chatDiffData.getStartLineIndex(), DiffActionType.INSERT, targetLine + lineSeparator));
            }
            // Shared step for the equal, extend and insert cases: one document line and one target
            // line are consumed.
            chatDiffData.addStartLineIndex(1);
            chatDiffData.addTargetLineIndex(1);
        }

        // 尚余的流式对话
        for (int i = chatDiffData.getTargetLineIndex(); i < chatDiffData.getTarget().size(); i++) {

            // The loop counter only bounds the count; the text comes from the target cursor, which
            // moves in step with it. Every leftover line is inserted at successive lines.
            diffActionLines.add(new DiffActionLine(chatDiffData.getStartLineIndex(), DiffActionType.INSERT, chatDiffData.getCurTargetLine() + lineSeparator));
            chatDiffData.addStartLineIndex(1);
            chatDiffData.addTargetLineIndex(1);
        }

        // Blocks from earlier passes are kept, so merging by line number can join new lines to
        // blocks next to them.
        blocks.addAll(CodeDiffUtils.calcBlocks(diffActionLines));
        blocks = CodeDiffUtils.mergeBlocksByLineNum(blocks);
    }

    /**
     * 全文修改流式输出
     */
    public void calcCoverModeDiff() {
        // Cover mode reads the target as a unified diff and writes every body line into the
        // document, consuming one original line for each line that is not "+", so the streamed
        // text gradually replaces the old code.
        diffActionLines.clear();
        String lineSeparator = "\n";
        //从上一次结束，尚余的流式对话
        for (int i = chatDiffData.getTargetLineIndex(); i < chatDiffData.getTarget().size(); i++) {
            String targetLine = chatDiffData.getCurTargetLine();
            //忽略diff的前两行和下文行号行数据
            if (targetLine.startsWith("---") || targetLine.startsWith("+++") || targetLine.startsWith("@@")) {
                chatDiffData.addTargetLineIndex(1);
                continue;
            }
            // Remembered after the prefix is stripped, because "+" lines must not consume an
            // original line below.
            boolean flag = targetLine.startsWith(insertSign);
            if (flag) {
                targetLine = targetLine.substring(insertSign.length());
                //新增内容，blocks当前追加，用于接收后清除原先代码
                DiffActionLine diffActionLine = new DiffActionLine(chatDiffData.getStartLineIndex(), DiffActionType.INSERT, targetLine + lineSeparator);
                // Each added line becomes its own single-line block that is not insert-only;
                // merging at the end joins neighbours that share line numbers.
                blocks.add(new DiffActionBlock(chatDiffData.getStartLineIndex(), new ArrayList<>(List.of(diffActionLine)), false));
            } else if (targetLine.startsWith(deleteSign)) {
                targetLine = targetLine.substring(deleteSign.length());
                //删除内容，blocks当前追加，用于拒绝后清除原先新增代码
                DiffActionLine diffActionLine = new DiffActionLine(chatDiffData.getStartLineIndex(), DiffActionType.DELETE, targetLine + lineSeparator);
                // Removed lines are also shown in the document, so rejectDiff keeps them and
                // acceptDiff deletes them.
                blocks.add(new DiffActionBlock(chatDiffData.getStartLineIndex(), new ArrayList<>(List.of(diffActionLine)), false));
            } else if (targetLine.startsWith(" ")) {
                targetLine = targetLine.substring(1);
            }
            //新增内容，用于接收后清除原先代码后向编辑器追加
            DiffActionLine diffActionLine = new DiffActionLine(chatDiffData.getStartLineIndex(), DiffActionType.INSERT, targetLine + lineSeparator);
            diffActionLines.add(diffActionLine);
            chatDiffData.addStartLineIndex(1);

            // The REAL_DELETE goes at the start index after it was moved, which is where the
            // original line pushed down by this insert now sits. Example: originals start at 5, a
            // context line is inserted at 5, and the original moves to 6 and is deleted there.
            // Deletions stop once hasDeleteSize reaches the source length.
            if (!flag && chatDiffData.getHasDeleteSize() < chatDiffData.getSource().length) {
                //继续删除原先内容
                chatDiffData.addHasDeleteSize(1);
                diffActionLines.add(new DiffActionLine(chatDiffData.getStartLineIndex(), DiffActionType.REAL_DELETE, targetLine + lineSeparator));
            }
            chatDiffData.addTargetLineIndex(1);
        }
        // Once the whole code block has arrived, the remaining originals are removed all at the
        // same line, since each deletion pulls the next one up; the "_" text is never read,
        // because deleteSingleLine works by line number.
        if (chatDiffData.isHasLoadedCodeBlock()) {
            //将未删除的原先内容全部进行删除
            while (chatDiffData.getHasDeleteSize() < chatDiffData.getSource().length) {
                chatDiffData.addHasDeleteSize(1);
                diffActionLines.add(new DiffActionLine(chatDiffData.getStartLineIndex(), DiffActionType.REAL_DELETE, "_" + lineSeparator));
            }
        }
        blocks = CodeDiffUtils.mergeBlocksByLineNum(blocks);
    }

    /**
     * Drops the session, so isCancelled reports true for this editor until a new session is set;
     * blocks are left as they are.
     */
    public synchronized void reset() {
        diffActionLines.clear();
        chatDiffData = new InlineChatDiffData();
        SHOW_DIFF_START.set(editor, false);
        ChatSessionManager.getInstance().del(editor);
        // 最后设置为未完成
        chatDiffData.setFinish(false);
    }

    /**
     * Synchronized with reset, markFinish and cancel, so it sees the data object one of them last
     * set.
     */
    public synchronized boolean isFinish() {
        // 注意执行该方法的时机
        return chatDiffData.isFinish();
    }

    /**
     * Also commits the document to PSI on the UI thread through refreshDocHit.
     */
    public synchronized void markFinish() {
        // 注意执行该方法的时机，不要再中途调用
        chatDiffData.setFinish(true);
        refreshDocHit();
    }

    /**
     * Returns true when there are no blocks, that is when nothing is left to accept or reject.
     */
    public Boolean CheckHasCodeBlock() {
        return this.blocks == null || this.blocks.isEmpty();
    }

    /**
     * Runs later on the UI thread: it commits the document to PSI and performs the postponed
     * operations that keep the document blocked after the write commands.
     */
    public void refreshDocHit() {
        ThreadManager.getInstance().runUiThread(() -> {
            PsiDocumentManager instance = PsiDocumentManager.getInstance(editor.getProject());
            instance.commitDocument(editor.getDocument());
            instance.doPostponedOperationsAndUnblockDocument(editor.getDocument());
        });
    }

    /**
     * Without a session it returns before the data is marked finished; otherwise the cancelled
     * session is stored back under the editor.
     */
    public synchronized void cancel() {
        ChatSession session = ChatSessionManager.getInstance().get(this.editor);
        if (session == null) {
            return;
        }
        session.cancel();

        ChatSessionManager.getInstance().set(this.editor, session);
        chatDiffData.setFinish(true);
    }

    /**
     * A session removed by reset counts as cancelled, which stops calcDiff, showDiff and
     * updateDiff.
     */
    public synchronized Boolean isCancelled() {
        ChatSession session = ChatSessionManager.getInstance().get(this.editor);
        if (session == null) {
            //当前session已经被清除，主动终止
            return true;
        }
        return session.isCanceled();
    }

    @Override
    public void showDiff() {
        // 已经停止的任务，不再计算
        Boolean isCanceled = isCancelled();
        if (isCanceled) {
            return;
        }

        // All queued edits are applied in one write command named Show Code Diff; an empty queue
        // makes it a no-op.
        WriteCommandAction.runWriteCommandAction(editor.getProject(), "Show Code Diff", "", () -> {
            if (diffActionLines == null || diffActionLines.isEmpty()) {
                return;
            }
            // 上次插入的位置
            int start = 0;
            String curText = "";
            for (DiffActionLine diffActionLine : diffActionLines) {
                // 展示开始
                SHOW_DIFF_START.set(editor, true);
                int lineNumber = diffActionLine.getLineNumber();
                CURRENT_DIFF_LINE.set(editor, lineNumber);
                int lineCount = editor.getDocument().getLineCount();
                switch (diffActionLine.getType()) {
                    case INSERT:
                    case DELETE:
                        curText = StringUtil.convertLineSeparators(diffActionLine.getText());
                        if (lineNumber >= lineCount - 1) {
                            // 如果大于文档末尾
                            start = editor.getDocument().getLineStartOffset(lineCount - 1);
                        } else {
                            start = editor.getDocument().getLineStartOffset(lineNumber);
                        }
                        editor.getDocument().insertString(start, curText);
                        // The caret follows the end of the inserted text, so the view tracks the
                        // stream.
                        editor.getCaretModel().getPrimaryCaret().moveToOffset(start + curText.length());
                        break;
                    case REAL_DELETE:
                        // Removes the whole line at that number; the text carried by the edit is
                        // not used.
                        deleteSingleLine(lineNumber, editor.getDocument());
                        break;
                    default:
                        // Any other type is skipped without changing the document.
                        continue;
                }
            }
            // Cleared so that the next showDiff does not apply these edits again.
            diffActionLines.clear();
            InlayHitsUtils.forceHintsUpdate(editor);

            // 结束后设置为true
            if (chatDiffData.isHasLoadedCodeBlock()) {
                chatDiffData.setHasShowCodeBlock(true);
            }
        });
    }

    @Override
    public boolean isStreamTask() {
        return true;
    }

    @Override
    public void acceptAll() {
        // Iterates over a copy, because acceptDiff removes each block from blocks.
        List<DiffActionBlock> preBlocks = new ArrayList<>(this.blocks);
        for (DiffActionBlock codeDiffBlock : preBlocks) {
            acceptDiff(codeDiffBlock);
        }

    }

    @Override
    public void acceptDiff(DiffActionBlock block) {
        // Takes a snapshot of the lines before the block leaves blocks; the write command works
        // only from this copy.
        List<DiffActionLine> preBlockLines = block.getLines().stream().map(line -> new DiffActionLine(line.getLineNumber(), line.getType(), line.getText())).collect(Collectors.toList());

        this.blocks.remove(block);
        WriteCommandAction.runWriteCommandAction(editor.getProject(), "Accept Code Diff", "", () -> {
            // 如果是只插入的情况，就不需要做原有代码的删除
            if (block.isOnlyInsert()) {
                refreshDiffBlockHighlighter(false);
                forceHintsUpdate();
                return;
            }
            // Each deletion pulls later lines up by one, so numbers are reduced by the count so
            // far. Lines must be in ascending order: DELETE 10, DELETE 11, INSERT 12 become delete
            // 10, delete 10, caret at the end of 10.
            int delCount = 0;
            for (DiffActionLine diffActionLine : preBlockLines) {

                Document document = editor.getDocument();
                int lineNumber = diffActionLine.getLineNumber() - delCount;
                // 确认旧行，直接删除，新增行，更改光标位置
                if (DiffActionType.DELETE.equals(diffActionLine.getType())) {
                    deleteSingleLine(lineNumber, document);
                    delCount++;
                } else {
                    int lineEndOffset = document.getLineEndOffset(lineNumber);
                    editor.getCaretModel().getPrimaryCaret().moveToOffset(lineEndOffset);
                }
            }
        });
    }

    /**
     * Removes the line together with its line break, except on the last line, which has none;
     * deleting the last line leaves the break before it, so an empty line remains. Out-of-range
     * numbers are ignored.
     */
    public void deleteSingleLine(int lineNumber, Document document) {
        int lineCount = document.getLineCount();
        int endOffset;
        if (lineNumber >= lineCount) {
            // 防止越界
            return;
        }
        if (lineNumber == lineCount - 1) {
            // 待删除行为最后一行，则结束下标为本行末尾
            endOffset = editor.getDocument().getLineEndOffset(lineNumber);
        } else {
            endOffset = editor.getDocument().getLineEndOffset(lineNumber) + 1;
        }
        int startOffset = document.getLineStartOffset(lineNumber);
        document.deleteString(startOffset, endOffset);
        editor.getCaretModel().getPrimaryCaret().moveToOffset(startOffset);
    }

    @Override
    public void rejectAll() {
        // Iterates over a copy, because rejectDiff removes each block from blocks.
        List<DiffActionBlock> preBlocks = new ArrayList<>(this.blocks);
        for (DiffActionBlock codeDiffBlock : preBlocks) {
            rejectDiff(codeDiffBlock);
        }
    }

    @Override
    public void rejectDiff(DiffActionBlock block) {
        // Snapshot taken for the same reason as in acceptDiff.
        List<DiffActionLine> preBlockLines = block.getLines().stream().map(line -> new DiffActionLine(line.getLineNumber(), line.getType(), line.getText())).collect(Collectors.toList());

        this.blocks.remove(block);
        WriteCommandAction.runWriteCommandAction(editor.getProject(), "Reject Code Diff", "", () -> {
            // Rejecting deletes the INSERT lines and keeps the rest, again adjusting later numbers
            // by the deletions so far.
            int delCount = 0;
            for (DiffActionLine diffActionLine : preBlockLines) {

                int lineNumber = diffActionLine.getLineNumber() - delCount;
                Document document = editor.getDocument();
                // 新增行直接删除，其余行更改光标位置
                if (DiffActionType.INSERT.equals(diffActionLine.getType())) {
                    deleteSingleLine(lineNumber, document);
                    delCount++;
                } else {
                    int lineEndOffset = editor.getDocument().getLineEndOffset(lineNumber);
                    editor.getCaretModel().getPrimaryCaret().moveToOffset(lineEndOffset);
                }
            }
        });
    }

    @Override
    public void updateDiff(DocumentEvent event) {

        // 已经停止的任务，不再计算
        Boolean isCanceled = isCancelled();
        if (isCanceled) {
            return;
        }

        // The start line is where the change begins; the end is the start shifted by the removed
        // text, so end minus start is the number of line breaks removed.
        Position position = CopilotEditorUtils.position(editor.getDocument(), event.getOffset());
        Position endPosition = CopilotEditorUtils.shiftByText(position, event.getOldFragment());

        String oldStr = event.getOldFragment().toString();
        String newStr = event.getNewFragment().toString();


        // The value is unboxed, so it relies on showDiff or reset having already stored the flag
        // on this editor.
        boolean showDiffStart = SHOW_DIFF_START.get(editor);
        if (chatDiffData.isHasShowCodeBlock() == false) {
            refreshDiffBlockHighlighter(showDiffStart);
            return;
        }
        // Pure deletions always shift blocks; any edit with new text shifts them only when it did
        // not come from showDiff, and a replacement as a deletion of its old text followed by an
        // insert of its new text.
        if (newStr.isEmpty()) {
            updateDeleteChange(position, endPosition, oldStr);
        } else if (showDiffStart == false) {
            if (!oldStr.isEmpty()) {
                updateDeleteChange(position, endPosition, oldStr);
            }
            updateInsertChange(position, position, newStr);
        }

        refreshDiffBlockHighlighter(showDiffStart);

        // 更新完之后，更改状态
        SHOW_DIFF_START.set(editor, false);
    }

    /**
     * While streaming, existing highlighters stay and only lines up to CURRENT_DIFF_LINE are
     * added; otherwise every highlighter in the markup model is removed and all blocks are
     * redrawn.
     */
    private void refreshDiffBlockHighlighter(boolean showDiffStart) {
        if (!showDiffStart) {
            editor.getMarkupModel().removeAllHighlighters();
        }
        int currentDiffLine = CURRENT_DIFF_LINE.get(editor);
        for (DiffActionBlock block : blocks) {
            for (DiffActionLine diffActionLine : block.getLines()) {
                int lineNumber = diffActionLine.getLineNumber();
                if (showDiffStart && lineNumber > currentDiffLine) {
                    // 防御，下面的行的高亮会在后续出现，先不进行展示
                    continue;
                }
                TextAttributesKey textAttributesKey = DiffActionType.DELETE.equals(diffActionLine.getType()) ? DELETED : INSERTED;
                editor.getMarkupModel().addLineHighlighter(lineNumber, 3000, textAttributesKey.getDefaultAttributes());
            }
        }
    }

    private void updateDeleteChange(Position position, Position endPosition, String oldStr) {
        // 删除删除代码块的内容
        int start = position.getLine();
        int end = endPosition.getLine();
        // Counts line breaks; the -1 limit keeps trailing empty parts, so "a\nb\n" splits into
        // three parts and gives 2.
        int delCount = oldStr.split("\n", -1).length - 1;
        blocks = getUpdateBlockAfterDelete(end, start, delCount);
    }

    private void updateInsertChange(Position position, Position endPosition, String newStr) {
        int start = position.getLine();
        int end = endPosition.getLine();
        int newCount = newStr.split("\n", -1).length - 1;

        blocks = getUpdateBlocksAfterInsert(end, start, newCount);
    }

    @NotNull
    private List<DiffActionBlock> getUpdateBlockAfterDelete(int end, int start, int delCount) {
        List<DiffActionBlock> newBlocks = new ArrayList<>();
        for (DiffActionBlock block : blocks) {
            int blockStart = block.getStartLineNumber();
            int blockEnd = block.getEndLineNumber();

            // 删除的行数在当前行之前
            boolean isBefore = end < blockStart;
            // 删除的行数在当前行之后
            boolean isAfter = start > blockEnd;
            // 删除的行数在当前行内部
            boolean isInside = start >= blockStart && end <= blockEnd;
            // Up means the deletion begins above the block and ends inside it; down means it
            // begins inside the block and ends below it.
            boolean isIntersectingUp = start < blockStart && end >= blockStart && end < blockEnd;
            boolean isIntersectingDown = start <= blockEnd && end > blockEnd && start > blockStart;
            boolean isContains = start <= blockStart && end >= blockEnd;
            if (isContains) {
                continue;
            }
            if (isAfter) {
                newBlocks.add(block);
                continue;
            }
            List<DiffActionLine> newLines = new ArrayList<>();
            if (isBefore) {
                // 需要更改行号
                for (DiffActionLine line : block.getLines()) {
                    int lineNumber = line.getLineNumber();
                    newLines.add(new DiffActionLine(lineNumber - delCount, line.getType(), line.getText()));
                }
                block.setStartLineNumber(block.getStartLineNumber() - delCount);
            } else if (isInside) {
                for (DiffActionLine line : block.getLines()) {
                    int lineNumber = line.getLineNumber();
                    if (lineNumber < start) {
                        newLines.add(line);
                    } else if (lineNumber > end) {
                        newLines.add(new DiffActionLine(lineNumber - delCount, line.getType(), line.getText()));
                    } else {
                        if (lineNumber == start) {
                            String lineText = CopilotEditorUtils.getLineTextByLineNumber(editor, lineNumber);
                            newLines.add(new DiffActionLine(start, line.getType(), lineText));
                        }
                        // 默认略过，不加入新数组
                    }
                }
            } else if (isIntersectingUp) {
                // 删除行和当前行在头部相交
                for (DiffActionLine line : block.getLines()) {
                    int lineNumber = line.getLineNumber();
                    if (lineNumber > end) {
                        newLines.add(new DiffActionLine(lineNumber - delCount, line.getType(), line.getText()));
                    } else {
                        // The block's line at the end of the range is re-created at start, where
                        // its remaining text now sits.
                        if (lineNumber == end) {
                            String lineText = CopilotEditorUtils.getLineTextByLineNumber(editor, start);
                            newLines.add(new DiffActionLine(start, line.getType(), lineText));
                        }
                        // 默认略过，不加入新数组
                    }
                }
                block.setStartLineNumber(start);
            } else if (isIntersectingDown) {
                // 删除行和当前行在尾部相交
                for (DiffActionLine line : block.getLines()) {
                    int lineNumber = line.getLineNumber();
                    if (lineNumber < start) {
                        newLines.add(new DiffActionLine(lineNumber, line.getType(), line.getText()));
                    } else {
                        if (lineNumber == start) {
                            String lineText = CopilotEditorUtils.getLineTextByLineNumber(editor, start);
                            newLines.add(new DiffActionLine(start, line.getType(), lineText));
                        }
                        // 默认略过，不加入新数组
                    }
                }
            }
            // A block whose lines were all dropped disappears from blocks.
            if (!newLines.isEmpty()) {
                block.setLines(newLines);
                newBlocks.add(block);
            }
        }
        return newBlocks;
    }

    /**
     * Only the before, after and inside cases are handled; a block that straddles either edge of
     * the inserted range gets no lines and is dropped.
     */
    private List<DiffActionBlock> getUpdateBlocksAfterInsert(int end, int start, int newCount) {
        List<DiffActionBlock> newBlocks = new ArrayList<>();
        for (DiffActionBlock block : blocks) {
            int blockStart = block.getStartLineNumber();
            int blockEnd = block.getEndLineNumber();

            // 插入的行数在当前行之前
            boolean isBefore = end < blockStart;
            // 插入的行数在当前行之后
            boolean isAfter = start > blockEnd;
            // 插入的行数在当前行内部
            boolean isInside = start >= blockStart && end <= blockEnd;
            if (isAfter) {
                newBlocks.add(block);
                continue;
            }
            List<DiffActionLine> newLines = new ArrayList<>();
            if (isBefore) {
                // 需要更改增加行号
                for (DiffActionLine line : block.getLines()) {
                    int lineNumber = line.getLineNumber();
                    // Example: inserting two line breaks above a block at 10-12 moves it to 12-14.
                    newLines.add(new DiffActionLine(lineNumber + newCount, line.getType(), line.getText()));
                }
                block.setStartLineNumber(block.getStartLineNumber() + newCount);
            } else if (isInside) {
                for (DiffActionLine line : block.getLines()) {
                    int lineNumber = line.getLineNumber();
                    if (lineNumber < start) {
                        newLines.add(line);
                    } else if (lineNumber > end) {
                        newLines.add(new DiffActionLine(lineNumber + newCount, line.getType(), line.getText()));
                    } else {
                        // 插入范围内的行按编辑器当前内容重新生成
                        for (int i = 0; i <= newCount; i++) {
                            int newLineNumber = lineNumber + i;
                            String lineText = CopilotEditorUtils.getLineTextByLineNumber(editor, newLineNumber);
                            newLines.add(new DiffActionLine(newLineNumber, line.getType(), lineText));
                        }
                    }
                }
            }
            if (!newLines.isEmpty()) {
                block.setLines(newLines);
                newBlocks.add(block);
            }
        }
        return newBlocks;
    }

    /**
     * Looks up the inlay-hints pass factory class by three names in turn and calls
     * clearModificationStamp(editor) on the Companion of the first one found; if none is found it
     * returns without action.
     */
    private void forceHintsUpdate() {

        Class<?> inlayHintsPassFactoryClass = null;

        try {
            // 首先尝试 InlayHintsPassFactory
            inlayHintsPassFactoryClass = Class.forName("com.intellij.codeInsight.hints.InlayHintsPassFactory");
        } catch (ClassNotFoundException e) {
            // 如果失败，尝试使用 InlayHintsPassFactoryInternal
            try {
                inlayHintsPassFactoryClass = Class.forName("com.intellij.codeInsight.daemon.impl.InlayHintsPassFactoryInternal");
            } catch (ClassNotFoundException ex) {
                // 两个类名都没有找到，判断为旧版本
                try {
                    // 尝试旧版本的 InlayHintsPassFactory 类
                    inlayHintsPassFactoryClass = Class.forName("com.intellij.codeInsight.daemon.impl.InlayHintsPassFactory");
                } catch (ClassNotFoundException e1) {
                    // 忽略这一层失败
                }
            }
        }
        // 如果都找不到类，则跳过
        if (inlayHintsPassFactoryClass == null) {
            return;
        }
        try {
            // getField only finds a public field, and get(null) reads it as a static; the method
            // is then looked up on the runtime class of that object.
            Field companionField = inlayHintsPassFactoryClass.getField("Companion");
            Object companion = companionField.get(null);
            Class<?> companionClass = companion.getClass();
            Method clearModificationStampMethod = companionClass.getMethod("clearModificationStamp", Editor.class);
            clearModificationStampMethod.invoke(companion, editor);
        } catch (Exception e) {
            // Any failure in the reflective call is logged as a warning and never passed on to the
            // accept path.
            LogManager.warn(CodeStreamDiffTask.class, "forceHintsUpdate Exception: " + e);
        }
    }
}
