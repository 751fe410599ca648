package com.tencent.code.intel.bean.response.Notification;

import com.tencent.code.intel.bean.response.BaseResponse;

@SuppressWarnings("unused")
public class TextDocumentDidChangeNfResponse extends BaseResponse {

    public TextDocumentDidChangeNfResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

}
