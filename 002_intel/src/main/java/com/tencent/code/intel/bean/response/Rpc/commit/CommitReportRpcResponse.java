/*
 * Wraps an RPC response and exposes its result as an Integer total, which is cast once and then
 * cached.
 */
package com.tencent.code.intel.bean.response.Rpc.commit;

import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;

public class CommitReportRpcResponse extends BaseResponse {

    private Integer total;

    public CommitReportRpcResponse(BaseResponse response) {
        super(response);
        total = getTotal();
    }

    public Integer getTotal() {
        try {
            // A non-Integer result makes the cast throw. The error is logged, null is returned,
            // and later calls try again.
            if (total == null && getResult() != null) {
                total = (Integer) getResult();
            }
        } catch (Exception e) {
            LogManager.warn(CommitReportRpcResponse.class, e.toString());
        }
        return total;
    }
}
