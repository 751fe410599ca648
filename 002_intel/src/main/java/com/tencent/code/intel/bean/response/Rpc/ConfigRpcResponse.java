/*
 * Reads the user and tokens that the language server keeps.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The config field below is set right after the superclass constructor returns, so the result is
 * parsed once at construction; getConfig assigns the field itself and returns the same object.
 */
@SuppressWarnings("unused")
public class ConfigRpcResponse extends BaseResponse {

    private Config config = getConfig();

    public ConfigRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

    public Config getConfig() {
        try {
            // Parses only while nothing is cached. A null result, or a cast or mapping failure
            // that is logged, leaves the field null, so a later call tries again.
            if (config == null && getResult() != null) {
                config = ((JSONObject) getResult()).toJavaObject(Config.class);
            }
        } catch (Exception e) {
            LogManager.warn(ConfigRpcResponse.class, e.toString());
        }
        return config;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Config {
        private String user;
        private String token;
        private String refreshToken;
    }
}
