/*
 * One line of an inline-chat diff: its line number, whether it was added, removed or kept, and its
 * text.
 */
package com.tencent.code.intel.bean.inline;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class DiffActionLine {
    private int lineNumber;
    private DiffActionType type;
    private String text;
}
