/*
 * Holds a list of workspace folders as a bean, with Lombok generating accessors, an all-args
 * constructor, and equals/hashCode that also compare the BaseBean fields.
 */
package com.tencent.code.intel.apibridge.extension.extension.workspace;

import com.tencent.code.intel.bean.BaseBean;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
public class WorkspaceFolderData extends BaseBean {
    private List<WorkspaceFolder> folders;
}
