/*
 * Typed wrapper that only forwards a BaseResponse to the superclass constructor, adding no fields
 * or parsing.
 */
package com.tencent.code.intel.bean.response.Notification;

import com.tencent.code.intel.bean.response.BaseResponse;

@SuppressWarnings("unused")
public class AcceptCompletionLineNfResponse extends BaseResponse {

    public AcceptCompletionLineNfResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

}
