/*
 * Describes a span in a document by start and end line and column, stored as Number values; Lombok
 * generates accessors, and equality also includes BaseBean state.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.editors.model;

import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用于描述文档里的一段区间
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Range extends BaseBean {
    /**
     * 起始行号
     */
    public Number startLineNumber;
    /**
     * 起始列号
     */
    public Number startColumn;
    /**
     * 结束行号
     */
    public Number endLineNumber;
    /**
     * 结束列号
     */
    public Number endColumn;

    /**
     * Stores the four coordinates exactly as given, in start-line, start-column, end-line,
     * end-column order.
     */
    public Range(Number startLineNumber, Number startColumn, Number endLineNumber, Number endColumn) {
        this.startLineNumber = startLineNumber;
        this.startColumn = startColumn;
        this.endLineNumber = endLineNumber;
        this.endColumn = endColumn;
    }
}
