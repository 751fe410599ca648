/*
 * A branch in the repository model: its name, the commit it points to, and its upstream as an
 * UpstreamRef.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.extensions.RepoModel;

import com.tencent.code.intel.bean.BaseBean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class Branch extends BaseBean {
    UpstreamRef upstream;
    String name;
    String commit;
}
