package com.tencent.code.intel.bean.response.Notification;

import com.tencent.code.intel.bean.response.BaseResponse;

@SuppressWarnings("unused")
public class TextDocumentDidOpenNfResponse extends BaseResponse {

    public TextDocumentDidOpenNfResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

}
