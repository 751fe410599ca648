/*
 * Holds a run of consecutive diff lines that begins at a given line number and is flagged as
 * insert or delete. It derives the block's last line and its first line that has visible text.
 */
package com.tencent.code.intel.bean.inline;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DiffActionBlock {

    // 从第几行开始
    private int startLineNumber;

    //  行
    private List<DiffActionLine> lines;

    //  true=插入，false=删除
    private boolean onlyInsert;

    //  插入 block 结束行
    public int getEndLineNumber() {
        // The end is inclusive: a block starting at 10 with 3 lines ends at 12, and an empty list
        // gives the start minus one.
        return startLineNumber + lines.size() - 1;
    }

    // 第一个非空白行的行号，没有则为起始行
    public int getStartLineNumberIngoreEmptyLine() {
        int lineNumber = getStartLineNumber();
        for (DiffActionLine actionLine : lines) {
            if (actionLine == null || actionLine.getText().isEmpty()) {
                continue;
            }
            // A line made only of whitespace counts as blank, so a block whose lines are all blank
            // falls back to the start line.
            String text = actionLine.getText().replaceAll("\\s+", "");
            if (!text.isEmpty()) {
                lineNumber = actionLine.getLineNumber();
                break;
            }
        }
        return lineNumber;
    }
}
