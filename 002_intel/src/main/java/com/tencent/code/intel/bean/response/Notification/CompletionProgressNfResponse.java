/*
 * One streamed piece of a completion, sent as a Progress notification with the request's token.
 */
package com.tencent.code.intel.bean.response.Notification;

import com.tencent.code.intel.bean.response.BaseResponse;

public class CompletionProgressNfResponse extends BaseResponse {

    public CompletionProgressNfResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }
}
