package com.tencent.code.intel.bean.response.Notification;

import com.tencent.code.intel.bean.response.BaseResponse;

@SuppressWarnings("unused")
public class TextDocumentDidCloseNfResponse extends BaseResponse {
    public TextDocumentDidCloseNfResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }
}
