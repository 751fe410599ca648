/*
 * Reads the user name and tokens of a browser login, and decodes error data into a
 * NetworkErrorBean when asked.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.item.NetworkErrorBean;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;

import lombok.Data;

@SuppressWarnings("unused")
public class OAuthRpcResponse extends BaseResponse {

    /**
     * Set during construction, after the superclass constructor, by the getter, which caches the
     * parsed result; a null or unparsable result leaves it null.
     */
    private OAuth oAth = getOAth();
    private NetworkErrorBean errorData;

    public OAuthRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

    public OAuth getOAth() {
        try {
            if (oAth == null && getResult() != null) {
                // The cast fails when the result is not a JSON object; the exception is logged as
                // a warning and null is returned.
                oAth = ((JSONObject) getResult()).toJavaObject(OAuth.class);
            }
        } catch (Exception e) {
            LogManager.warn(OAuthRpcResponse.class, e.toString());
        }
        return oAth;
    }

    public NetworkErrorBean getErrorData() {
        // Unlike oAth, this is decoded lazily on first call. A decoding failure is swallowed
        // without a log, so the method returns null and tries again on the next call.
        if (errorData == null && getError() != null && getError().getData() != null) {
            try {
                errorData = ((JSONObject) getError().getData()).toJavaObject(NetworkErrorBean.class);
            } catch (Exception ignored) {
            }
        }
        return errorData;
    }

    @Data
    public static class OAuth {
        private String username;
        private String token;
        private String refreshToken;
    }
}
