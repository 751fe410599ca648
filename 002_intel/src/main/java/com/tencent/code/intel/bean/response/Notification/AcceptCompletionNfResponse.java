/*
 * Thin subclass that hands a BaseResponse to the superclass constructor and adds nothing of its
 * own.
 */
package com.tencent.code.intel.bean.response.Notification;

import com.tencent.code.intel.bean.response.BaseResponse;

@SuppressWarnings("unused")
public class AcceptCompletionNfResponse extends BaseResponse {

    public AcceptCompletionNfResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

}
