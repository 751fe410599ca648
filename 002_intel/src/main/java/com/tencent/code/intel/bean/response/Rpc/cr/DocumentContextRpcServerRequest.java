/*
 * Request the language server sends for the definitions, references or implementations of the
 * symbol at a position of a document; its params hold the document's uri and the position.
 */
package com.tencent.code.intel.bean.response.Rpc.cr;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;

import lombok.Data;

@SuppressWarnings("unused")
public class DocumentContextRpcServerRequest extends BaseResponse {

    private DocumentContextReq req = getReq();

    public DocumentContextRpcServerRequest(BaseResponse baseResponse) {
        super(baseResponse);
    }

    public DocumentContextReq getReq() {
        try {
            if (req == null && getParams() != null) {
                req = ((JSONObject) getParams()).toJavaObject(DocumentContextReq.class);
            }
        } catch (Exception e) {
            LogManager.warn(DocumentContextRpcServerRequest.class, e.toString());
        }
        return req;
    }

    @Data
    public static class DocumentContextReq {
        private String uri;
        private Position position;
    }
}
