/*
 * Reads the result of a BaseResponse as an Integer total, computed when the object is constructed
 * and cached.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;

@SuppressWarnings("unused")
public class CodeReviewReportRpcResponse extends BaseResponse {

    private Integer total = getTotal();

    public CodeReviewReportRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

    public Integer getTotal() {
        try {
            if (total == null && getResult() != null) {
                // Only an Integer result is accepted; a Long or String throws ClassCastException,
                // is logged, and leaves total null.
                total = (Integer) getResult();
            }
        } catch (Exception e) {
            LogManager.warn(CodeReviewReportRpcResponse.class, e.toString());
        }
        return total;
    }
}
