/*
 * Reads why the language server could not check for a newer version.
 */
package com.tencent.code.intel.bean.response.Notification;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;

import lombok.Data;

@SuppressWarnings("unused")
public class UpdateFailNfResponse extends BaseResponse {

    /**
     * Parsed as the object is built: the copy constructor of BaseResponse has already set params,
     * and this field is still null at that point.
     */
    private Reason reason = getReason();

    public UpdateFailNfResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

    /**
     * Reads params, not result, as a notification carries its data there; any failure to convert
     * is logged and gives null, and each later call then retries.
     */
    public Reason getReason() {
        try {
            if (reason == null && getParams() != null) {
                reason = ((JSONObject) getParams()).toJavaObject(Reason.class);
            }
        } catch (Exception e) {
            LogManager.warn(UpdateFailNfResponse.class, e.toString());
        }
        return reason;
    }

    @Data
    public static class Reason {
        private String reason;
    }
}
