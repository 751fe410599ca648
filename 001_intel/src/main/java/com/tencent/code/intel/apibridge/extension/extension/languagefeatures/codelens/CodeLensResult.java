package com.tencent.code.intel.apibridge.extension.extension.languagefeatures.codelens;

import com.tencent.code.intel.apibridge.Decoration.bean.Range;
import com.tencent.code.intel.apibridge.extension.extension.command.CommandDto;
import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A code lens: the command shown above the first line of its range
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CodeLensResult extends BaseBean {
    private Range range;
    private CommandDto command;
}
