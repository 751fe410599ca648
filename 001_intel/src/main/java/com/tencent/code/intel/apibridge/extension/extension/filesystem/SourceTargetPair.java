package com.tencent.code.intel.apibridge.extension.extension.filesystem;

import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The file a file operation reads (for move and copy) and the file it writes
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SourceTargetPair extends BaseBean {
    private String source;
    private String target;
}
