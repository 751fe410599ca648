/*
 * Thin subclass whose only code forwards a BaseResponse to the superclass constructor, with no
 * extra fields.
 */
package com.tencent.code.intel.bean.response.Notification;

import com.tencent.code.intel.bean.response.BaseResponse;

@SuppressWarnings("unused")
public class CancelRequestNfResponse extends BaseResponse {

    public CancelRequestNfResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

}
