/*
 * Reply with the user of the browser login.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.tencent.code.intel.bean.response.BaseResponse;

public class UserInfoRpcResponse extends BaseResponse {

    public UserInfoRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }
}
