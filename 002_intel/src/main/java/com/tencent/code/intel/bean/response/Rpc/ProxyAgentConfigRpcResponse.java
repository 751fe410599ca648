/*
 * Gives this RPC reply its own type with no typed accessor. Callers read getResult directly.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.tencent.code.intel.bean.response.BaseResponse;

public class ProxyAgentConfigRpcResponse extends BaseResponse {
    public ProxyAgentConfigRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }
}
