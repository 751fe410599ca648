/*
 * Carries the workspace folder list sent as the first "$initializeWorkspace" argument. Lombok
 * generates its accessors, and equality also compares the BaseBean fields.
 */
package com.tencent.code.intel.apibridge.extension.extension.workspace;

import com.tencent.code.intel.bean.BaseBean;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@EqualsAndHashCode(callSuper = true)
@Data
public class WorkspaceFolderData extends BaseBean {
    private List<WorkspaceFolder> folders;
    public WorkspaceFolderData(List<WorkspaceFolder> folders) {
        this.folders = folders;
    }
}
