/*
 * Builds an outgoing response that pairs a request id with a list of workspace folders as its
 * result.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.tencent.code.intel.bean.item.InitializeBean;
import com.tencent.code.intel.bean.response.BaseResponse;

import java.util.List;

public class LspWorkspaceFoldersRpcResponse extends BaseResponse {
    public LspWorkspaceFoldersRpcResponse(Long id, List<InitializeBean.WorkspaceFolder> workspaces) {
        // No BaseResponse is copied here, so only id and result are set.
        setId(id);
        setResult(workspaces);
    }
}
