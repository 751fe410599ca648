/*
 * A plain data holder for a text span, given by start and end line and column numbers. Lombok
 * generates the accessors, and equality also compares the inherited BaseBean fields.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.editors.model;

import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;
import lombok.EqualsAndHashCode;

@SuppressWarnings("unused")
@Data
@EqualsAndHashCode(callSuper = true)
public class Range extends BaseBean {
    public Number startLineNumber;
    public Number startColumn;
    public Number endLineNumber;
    public Number endColumn;

    /**
     * The four values are stored as given, with no check that the start comes before the end.
     */
    public Range(Number startLineNumber, Number startColumn, Number endLineNumber, Number endColumn) {
        this.startLineNumber = startLineNumber;
        this.startColumn = startColumn;
        this.endLineNumber = endLineNumber;
        this.endColumn = endColumn;
    }
}
