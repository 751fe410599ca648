/*
 * Collects streamed model output in streamBuffer, splits it into lines and keeps only the lines
 * inside the first ``` fenced block as target lines, which callers then step through against the
 * source lines using the index counters and add methods. splitNewMessage can be called again each
 * time more text arrives, because hasHandleIndex records where the last complete line ended. The
 * flags read and set by isValidCode make the filter a state machine that carries over between
 * calls.
 */
package com.tencent.code.intel.ui.inline;

import com.tencent.code.intel.bean.inline.InlineChatType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Inline Chat diff 的流式状态：保存源代码、从 stream 中解析出的目标代码行以及处理进度
 */
@Data
@AllArgsConstructor
public class InlineChatDiffData {
    // 开始行号(相对于当前文件)
    private int startLineIndex;
    // 源代码
    private String[] source;
    // 源代码当前行
    private int sourceLineIndex = 0;
    // 当前已经已经处理的下标
    private int hasHandleIndex = 0;
    // stream 内容，里面包含了所有的内容
    private StringBuffer streamBuffer;
    // stream 新内容，但是可能有废话，需要过滤（例如```和标记）
    private List<String> target;
    // target处理到第几行
    private int targetLineIndex = 0;
    // 是否在代码块，或者说处理到``` 标记
    private boolean isInCodeBlock = false;
    // 是否已经加载进代码块
    private boolean hasLoadedCodeBlock = false;
    // 是否成功显示diff
    private boolean hasShowCodeBlock = false;
    // 往前移动的空
    private int indent = 0;
    // 已经删除的大小
    private int hasDeleteSize = 0;
    // 换行符正则
    private Pattern linePattern = Pattern.compile("\r\n|\r|\n");
    // 是否完成
    private boolean finish = false;
    // 当前请求的命令类型
    private InlineChatType type;
    // 当前请求的命令
    private String command;


    public InlineChatDiffData() {
        this.target = new ArrayList<>();
        this.streamBuffer = new StringBuffer();
    }

    /**
     * Scans only from hasHandleIndex onward; matcher offsets are relative to that substring, so
     * lastTimeIndex adds them back. For example, buffer "a\nb" from index 0 emits "a" and moves
     * the index to 2. The unterminated "b" waits for a later call unless isFinish is true. Because
     * "\r\n" comes first in the pattern, it counts as one break.
     */
    public void splitNewMessage(boolean isFinish) {
        Matcher lineMatcher = linePattern.matcher(streamBuffer.substring(hasHandleIndex));
        int lastTimeIndex = hasHandleIndex;
        // 首先从buffer中获取到一段内容
        while (lineMatcher.find()) {
            String line = streamBuffer.substring(hasHandleIndex, lastTimeIndex + lineMatcher.start());
            // 也顺带判断此行内容是不是符合要求（以```开始，以 ```结束，中间的是符合要求的文件内容）
            if (isValidCode(line)) {
                target.add(line);
            }
            hasHandleIndex = lastTimeIndex + lineMatcher.end();
        }

        // 由于diff使用的单行，因此当是完成时，最后一段（没有换行符但是功能结束了的）应该算一行
        if (isFinish) {
            String line = streamBuffer.substring(hasHandleIndex);
            if (isValidCode(line)) {
                target.add(line);
            }
            // 遍历完成，直接到最后
            hasHandleIndex = streamBuffer.length();
        }
    }

    /**
     * True while some target line has not yet been reached by targetLineIndex.
     */
    public boolean hasUnhandledMessage() {
        // 没有处理完
        return targetLineIndex < target.size();
    }

    /**
     * Has side effects. The first ``` line opens the block but is itself rejected, and the next
     * ``` line sets hasLoadedCodeBlock, after which every line is rejected, so only the first
     * fenced block is ever kept. A FILEPATH line is skipped only before any target line exists.
     * BEGIN/END markers must match the whole line, including the leading space.
     */
    public boolean isValidCode(String line) {
        // 已经完成的，都不需要
        if (hasLoadedCodeBlock) {
            return false;
        }
        // ``` 标记行
        if (line.startsWith("```")) {
            if (isInCodeBlock) {
                // 再遇到，那么就是代码块结束标记
                hasLoadedCodeBlock = true;
                return false;
            }
            // 首先判定是开始标记
            isInCodeBlock = true;
        } else if (isInCodeBlock) {
            if (target.isEmpty() && line.contains("FILEPATH:")) {
                // 开始阶段，如果存在FILEPATH，不需要处理
                return false;
            }
            if (Pattern.matches("^ BEGIN: \\w*", line)) {
                // 有块标记则跳过
                return false;
            }
            if (Pattern.matches("^ END: \\w*", line)) {
                // 有块标记则跳过
                return false;
            }
            // 代码块中就是目标
            return true;
        }
        // 不是代码块，都不需要
        return false;
    }

    /**
     * Throws when sourceLineIndex is past the end of source, because nothing here checks bounds.
     */
    public String getCurSourceLine() {
        return source[sourceLineIndex];
    }

    public String getCurTargetLine() {
        return target.get(targetLineIndex);
    }

    public void addStartLineIndex(int add) {
        startLineIndex += add;
    }

    public void addSourceLineIndex(int add) {
        sourceLineIndex += add;
    }

    public void addTargetLineIndex(int add) {
        targetLineIndex += add;
    }

    public void addHasDeleteSize(int add) {
        hasDeleteSize += add;
    }

}
