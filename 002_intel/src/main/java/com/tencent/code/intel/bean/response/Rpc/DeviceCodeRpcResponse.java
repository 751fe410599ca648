/*
 * Wraps a generic RPC response and turns its JSON result into a DeviceCode bean with device and
 * user codes, a verification URI, an expiresAt value and an intervalMs value. The constructor
 * calls the lazy getter once, so parsing happens as soon as the response is built.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

public class DeviceCodeRpcResponse extends BaseResponse {
    private DeviceCode deviceCode;

    public DeviceCodeRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
        this.deviceCode = getDeviceCode();
    }

    public DeviceCode getDeviceCode() {
        try {
            // The field caches the parsed bean. If parsing fails, the field stays null, so every
            // later call tries again.
            if (deviceCode == null) {
                if (getResult() != null) {
                    // A result that is not a JSONObject throws ClassCastException here. The catch
                    // only logs it, and the getter returns null.
                    deviceCode = ((JSONObject) getResult()).toJavaObject(DeviceCode.class);
                }
            }
        } catch (Exception e) {
            LogManager.warn(DeviceCodeRpcResponse.class, e.toString());
        }
        return deviceCode;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class DeviceCode {
        private String deviceCode;
        private String userCode;
        private String verificationUri;
        private long expiresAt;
        private long intervalMs;
    }
}
