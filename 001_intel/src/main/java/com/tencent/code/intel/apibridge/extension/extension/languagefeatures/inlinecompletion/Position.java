package com.tencent.code.intel.apibridge.extension.extension.languagefeatures.inlinecompletion;

import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A position in a document, line and column counted from 1
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Position extends BaseBean {
    private int lineNumber;
    private int column;
}
