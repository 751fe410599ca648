/*
 * A workspace folder: its uri, its name and its index among the folders, all given at once through
 * the all-arguments constructor.
 */
package com.tencent.code.intel.apibridge.extension.extension.workspace;

import com.tencent.code.intel.bean.BaseBean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class WorkspaceFolder extends BaseBean {
    private String uri;
    private String name;
    private int index;
}
