/*
 * The editor the user works in, sent as chat context: the file, its language and text, the caret,
 * the selections and the visible part. Lines and columns count from 1.
 */
package com.tencent.code.intel.bean.item.contextvariable;

import com.tencent.code.intel.bean.BaseBean;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class ActiveEditorContextVariableValue extends BaseBean {
    private String filePath;
    private String language;
    private String content;
    private int cursorOffset;
    private int startLine;
    private int startColumn;
    private int endLine;
    private int endColumn;
    private List<SelectedRange> selectedRanges;
    private VisibleRange visibleRange;

    @EqualsAndHashCode(callSuper = true)
    @Data
    public static class SelectedRange extends BaseBean {
        private String content;
        private String contentBeforeSelection;
        private String contentAfterSelection;
        private int startLine;
        private int startColumn;
        private int endLine;
        private int endColumn;
    }

    @EqualsAndHashCode(callSuper = true)
    @Data
    public static class VisibleRange extends BaseBean {
        private String content;
        private int startLine;
        private int startColumn;
        private int endLine;
        private int endColumn;
    }
}
