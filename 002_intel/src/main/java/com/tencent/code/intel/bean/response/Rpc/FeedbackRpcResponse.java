/*
 * Reads an Integer total from a generic RPC response, parses it once in the constructor and caches
 * it in a field.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;

public class FeedbackRpcResponse extends BaseResponse {
    private Integer total;

    public FeedbackRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
        this.total = getTotal();
    }

    public Integer getTotal() {
        try {
            if (total == null) {
                if (getResult() != null) {
                    // Only an Integer result gets through. A Long or string result fails the cast,
                    // is logged, and leaves total null.
                    total = (Integer) getResult();
                }
            }
        } catch (Exception e) {
            LogManager.warn(FeedbackRpcResponse.class, e.toString());
        }
        return total;
    }
}
