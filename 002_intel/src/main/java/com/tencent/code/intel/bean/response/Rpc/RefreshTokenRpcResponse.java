/*
 * Reads the new access token that the language server got for a refresh token.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;

import lombok.Data;

@SuppressWarnings("unused")
public class RefreshTokenRpcResponse extends BaseResponse {

    /**
     * Filled when the object is built, because field initialisers run after the superclass
     * constructor; the getter then caches it.
     */
    private RefreshToken refreshToken = getRefreshToken();

    public RefreshTokenRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

    public RefreshToken getRefreshToken() {
        try {
            // The result object is mapped onto RefreshToken, whose only field is accessToken. A
            // null result, or a cast or mapping failure that is logged, yields null, and the next
            // call tries again.
            if (refreshToken == null && getResult() != null) {
                refreshToken = ((JSONObject) getResult()).toJavaObject(RefreshToken.class);
            }
        } catch (Exception e) {
            LogManager.warn(RefreshTokenRpcResponse.class, e.toString());
        }
        return refreshToken;
    }

    @Data
    public static class RefreshToken {
        private String accessToken;
    }
}
