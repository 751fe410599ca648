/*
 * Holds a search's single include pattern, its list of exclude patterns and a reason string, with
 * equality that also compares BaseBean state.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.workspace;

import com.tencent.code.intel.bean.BaseBean;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class SearchOption extends BaseBean {
    String includePattern;
    List<String> excludePattern;
    String _reason;
}
