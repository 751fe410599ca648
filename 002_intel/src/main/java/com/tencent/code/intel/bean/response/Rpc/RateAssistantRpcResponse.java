/*
 * Reads a Boolean outcome from a generic RPC response, caching it after one parse in the
 * constructor.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;

public class RateAssistantRpcResponse extends BaseResponse {
    private Boolean success;

    public RateAssistantRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
        this.success = getRateResult();
    }

    public Boolean getRateResult() {
        try {
            if (success == null) {
                if (getResult() != null) {
                    // A JSON true becomes Boolean.TRUE. A non-Boolean result is logged and leaves
                    // success null, so null means no result or the wrong type, not false.
                    success = (Boolean) getResult();
                }
            }
        } catch (Exception e) {
            LogManager.warn(RateAssistantRpcResponse.class, e.toString());
        }
        return success;
    }
}
