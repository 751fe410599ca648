/*
 * Describes one diagnostic marker: a message, a severity and a line-and-column span.
 */
package com.tencent.code.intel.apibridge.extension.extension.diagnostics;

import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Unlike its sibling beans, equality here ignores BaseBean's state and compares only these six
 * fields.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class IMarkerData extends BaseBean {
    private String message;
    private Integer severity;
    private Integer startLineNumber;
    private Integer startColumn;
    private Integer endLineNumber;
    private Integer endColumn;
}
