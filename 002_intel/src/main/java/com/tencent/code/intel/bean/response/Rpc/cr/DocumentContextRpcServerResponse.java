/*
 * Builds a response whose id and result are set directly from a given id and a list of context
 * document items.
 */
package com.tencent.code.intel.bean.response.Rpc.cr;

import com.tencent.code.intel.bean.item.ContextDocuItem;
import com.tencent.code.intel.bean.response.BaseResponse;

import java.util.List;

public class DocumentContextRpcServerResponse extends BaseResponse {

    public DocumentContextRpcServerResponse(Long id, List<ContextDocuItem> workspaces) {
        setId(id);
        setResult(workspaces);
    }
}
