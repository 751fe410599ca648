/*
 * Reply to a unit-test report.
 */
package com.tencent.code.intel.bean.response.Rpc.ut;

import com.tencent.code.intel.bean.response.BaseResponse;

/**
 * Adds no fields; callers read the reply through the accessors it inherits from BaseResponse.
 */
public class UnitTestReportRpcResponse extends BaseResponse {

    public UnitTestReportRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }
}
