/*
 * Reads the user name and access token that the language server got for a device code.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;

import lombok.Data;

@SuppressWarnings("unused")
public class AccessTokenRpcResponse extends BaseResponse {

    /**
     * Filled while the object is built, after the BaseResponse copy constructor has set result.
     */
    private AccessToken accessToken = getAccessToken();

    public AccessTokenRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

    /**
     * Converts result into AccessToken on first use; an error reply carries no result, so this
     * returns null, and a failed cast or conversion is logged and also gives null, retried on the
     * next call.
     */
    public AccessToken getAccessToken() {
        try {
            if (accessToken == null && getResult() != null) {
                accessToken = ((JSONObject) getResult()).toJavaObject(AccessToken.class);
            }
        } catch (Exception e) {
            LogManager.warn(AccessTokenRpcResponse.class, e.toString());
        }
        return accessToken;
    }

    @Data
    public static class AccessToken {
        private String username;
        private String accessToken;
    }
}
