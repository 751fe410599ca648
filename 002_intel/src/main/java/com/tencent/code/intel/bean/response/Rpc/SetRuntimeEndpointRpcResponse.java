/*
 * Gives this RPC reply its own type with no typed accessor. Callers read getResult directly.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.tencent.code.intel.bean.response.BaseResponse;

public class SetRuntimeEndpointRpcResponse extends BaseResponse {
    public SetRuntimeEndpointRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }
}
