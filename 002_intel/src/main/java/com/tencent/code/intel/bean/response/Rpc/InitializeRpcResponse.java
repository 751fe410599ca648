/*
 * Reply to initialize; the handshake goes on with the initialized notification.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.tencent.code.intel.bean.response.BaseResponse;

public class InitializeRpcResponse extends BaseResponse {

    public InitializeRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }
}
