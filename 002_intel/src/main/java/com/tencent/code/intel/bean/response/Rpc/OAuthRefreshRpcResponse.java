/*
 * Reply to the refresh of the browser login's tokens.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.tencent.code.intel.bean.response.BaseResponse;

public class OAuthRefreshRpcResponse extends BaseResponse {

    public OAuthRefreshRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }
}
