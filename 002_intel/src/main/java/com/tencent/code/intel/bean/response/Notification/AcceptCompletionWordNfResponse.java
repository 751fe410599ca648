/*
 * Typed wrapper that passes a BaseResponse to the superclass constructor and adds no state or
 * parsing.
 */
package com.tencent.code.intel.bean.response.Notification;

import com.tencent.code.intel.bean.response.BaseResponse;

@SuppressWarnings("unused")
public class AcceptCompletionWordNfResponse extends BaseResponse {

    public AcceptCompletionWordNfResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

}
