/*
 * Turns two code snippets into per-line insert and delete actions, groups them into renderable
 * blocks, and adjusts leading indentation. The usual path is calcLines, then calcBlocks on its
 * output, and optionally mergeBlocksByLineNum to regroup blocks that have become adjacent. Line
 * numbers start at the caller's startLine and count every emitted line, deleted lines included, so
 * blocks are runs of consecutive numbers. The class keeps no state.
 */
package com.tencent.code.intel.util;

import com.github.difflib.text.DiffRow;
import com.github.difflib.text.DiffRowGenerator;
import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.bean.inline.DiffActionBlock;
import com.tencent.code.intel.bean.inline.DiffActionLine;
import com.tencent.code.intel.bean.inline.DiffActionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.http.util.TextUtils;

/**
 * 代码对比工具类
 */
public class CodeDiffUtils {
    /**
     * Splits text into lines and keeps the "\n" on every line except a last line that had none, so
     * joining the result restores the input.
     */
    private static List<String> splitByLines(String source) {
        List<String> result = new ArrayList<>();
        if (source.isEmpty()) {
            return result;
        }
        // A negative limit keeps trailing empty strings; the empty one after a final "\n" is skipped.
        String[] lines = source.split("\n", -1);
        boolean endWithNewLine = source.endsWith("\n");
        int count = endWithNewLine ? lines.length - 1 : lines.length;
        for (int i = 0; i < count; i++) {
            if (i == count - 1 && !endWithNewLine) {
                result.add(lines[i]);
            } else {
                result.add(lines[i] + "\n");
            }
        }
        return result;
    }

    /**
     * 计算两个代码片段之间具体的行动作，用于后续渲染
     */
    public static List<DiffActionLine> calcLines(Editor editor, int startLine, String source, String target) {
        // Returns actions in output order, each line ending in "\n". An empty side turns the whole
        // other side into INSERT or DELETE lines numbered from startLine.
        List<DiffActionLine> result = new ArrayList<>();
        if (TextUtils.isEmpty(source)) {
            List<String> newLines = splitByLines(target);
            for (int i = 0; i < newLines.size(); i++) {
                // 只关注insert
                result.add(new DiffActionLine(startLine + i, DiffActionType.INSERT, newLines.get(i)));
            }
            return result;
        }

        if (TextUtils.isEmpty(target)) {
            List<String> newLines = splitByLines(source);
            for (int i = 0; i < newLines.size(); i++) {
                // 只关注delete
                result.add(new DiffActionLine(startLine + i, DiffActionType.DELETE, newLines.get(i)));
            }
            return result;
        }
        // Inline-diff markers are set to empty strings so row text carries no tags. The rows still
        // come back HTML-escaped, which is why every line is unescaped below.
        DiffRowGenerator generator = DiffRowGenerator.create()
                .showInlineDiffs(true)
                .inlineDiffByWord(true)
                .oldTag(f -> "")
                .newTag(f -> "")
                .build();
        // 有源码则实时对比，CHANGE 行拆为一行 DELETE 和一行 INSERT
        List<DiffRow> rows = generator.generateDiffRows(Arrays.asList(source.split("\\r?\\n|\\r")),
                Arrays.asList(target.split("\\r?\\n|\\r")));
        String lineSeparator = "\n";
        // One number is used per row and CHANGE uses two, while EQUAL rows only advance the
        // counter. Example: source [a, b], target [a, c], startLine 10 gives DELETE b at 11 and
        // INSERT c at 12.
        for (DiffRow row : rows) {
            DiffRow.Tag tag = row.getTag();
            switch (tag) {
                case INSERT:
                    result.add(new DiffActionLine(startLine, DiffActionType.INSERT, StringEscapeUtils.unescapeHtml4(row.getNewLine()) + lineSeparator));
                    break;
                case DELETE:
                    result.add(
                            new DiffActionLine(startLine, DiffActionType.DELETE, StringEscapeUtils.unescapeHtml4(row.getOldLine()) + lineSeparator));
                    break;
                case CHANGE:
                    result.add(
                            new DiffActionLine(startLine, DiffActionType.DELETE, StringEscapeUtils.unescapeHtml4(row.getOldLine()) + lineSeparator));
                    startLine++;
                    result.add(new DiffActionLine(startLine, DiffActionType.INSERT, StringEscapeUtils.unescapeHtml4(row.getNewLine()) + lineSeparator));
                    break;
                default:
                    break;
            }
            startLine++;
        }
        return result;
    }

    /**
     * 构造待渲染的块，可能会有INSERT和DELETE穿插的情况
     */
    public static List<DiffActionBlock> calcBlocks(List<DiffActionLine> lines) {
        List<DiffActionBlock> result = new ArrayList<>();
        if (lines == null || lines.isEmpty()) {
            return result;
        }
        for (int i = 0; i < lines.size(); i++) {
            DiffActionLine line = lines.get(i);
            if (i == 0 || line.getLineNumber() != lines.get(i - 1).getLineNumber() + 1) {
                // 新块
                result.add(new DiffActionBlock(line.getLineNumber(), new ArrayList<>(List.of(line)), false));
            } else {
                DiffActionBlock lastBlock = result.get(result.size() - 1);
                lastBlock.getLines().add(line);
            }
        }
        for (DiffActionBlock block : result) {
            // 块中没有delete行时，才标记为仅插入
            boolean hasDeleteLine = block.getLines().stream().anyMatch(line -> DiffActionType.DELETE.equals(line.getType()));
            block.setOnlyInsert(!hasDeleteLine);
        }
        return result;
    }

    /**
     * 按行号重新合并
     */
    public static List<DiffActionBlock> mergeBlocksByLineNum(List<DiffActionBlock> currentBlockList) {
        // Flattens the blocks in the given order and regroups them by consecutive numbers, so
        // blocks [3, 4] and [5] merge into one block starting at 3.
        List<DiffActionLine> codeLineList = new ArrayList<>();
        for (DiffActionBlock block : currentBlockList) {
            codeLineList.addAll(block.getLines());
        }
        List<DiffActionBlock> blockListAfterMerge = new ArrayList<>();
        DiffActionBlock currentBlock = null;
        for (int i = 0; i < codeLineList.size(); i++) {
            DiffActionLine currentLine = codeLineList.get(i);
            if (currentBlock != null && currentLine.getLineNumber() == codeLineList.get(i - 1).getLineNumber() + 1) {
                currentBlock.getLines().add(currentLine);
                // A block stays insert-only only while every line added to it is INSERT.
                currentBlock.setOnlyInsert(currentBlock.isOnlyInsert() && DiffActionType.INSERT.equals(currentLine.getType()));
                continue;
            }
            currentBlock = new DiffActionBlock(currentLine.getLineNumber(), new ArrayList<>(), DiffActionType.INSERT.equals(currentLine.getType()));
            currentBlock.getLines().add(currentLine);
            blockListAfterMerge.add(currentBlock);

        }
        return blockListAfterMerge;
    }

    /**
     * Tabs count as four columns and spaces as one, and counting stops at the first other
     * character, so "\t  x" gives 6.
     */
    public static int calculateIndentation(String line) {
        int indentationCount = 0;
        for (char c : line.toCharArray()) {
            if (c == ' ') {
                indentationCount++;
            } else if (c == '\t') {
                indentationCount += 4; // 假设一个制表符等同于4个空格
            } else {
                break; // 遇到非空格和非制表符的字符，停止计数
            }
        }
        return indentationCount;
    }

    /**
     * A negative indexNum makes String.repeat throw IllegalArgumentException.
     */
    public static String resetCodeIndent(String originCode, int indexNum) {
        String newIndentation = " ".repeat(indexNum);
        // 去除原有的缩进并添加新的缩进
        String trimmedCode = removeCodeIndent(originCode);
        return newIndentation.concat(trimmedCode);
    }

    /**
     * Here a tab counts as one character, unlike calculateIndentation, and an all-whitespace line
     * becomes "".
     */
    public static String removeCodeIndent(String originCode) {
        int indentationCount = 0;
        for (int i = 0; i < originCode.length(); i++) {
            if (originCode.charAt(i) == ' ' || originCode.charAt(i) == '\t') {
                indentationCount++;
            } else {
                break; // 遇到非空格或非制表符字符，停止计数
            }
        }
        // 截取空白字符以后的子字符串，即去除原有的缩进
        String trimmedCode = originCode.substring(indentationCount);
        return trimmedCode;
    }
}
