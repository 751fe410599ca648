/*
 * Reads the address that the language server asks the IDE to open in the browser.
 */
package com.tencent.code.intel.bean.response.Notification;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;

import lombok.Data;

@SuppressWarnings("unused")
public class OpenUrlNfResponse extends BaseResponse {

    /**
     * Field initializers run after super(baseResponse), so params is already set and the url is
     * parsed once at construction.
     */
    private Url url = getUrl();

    public OpenUrlNfResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

    /**
     * Returns the cached Url; a failed cast or conversion is logged as a warning and leaves null,
     * so a later call parses again.
     */
    public Url getUrl() {
        try {
            if (url == null && getParams() != null) {
                url = ((JSONObject) getParams()).toJavaObject(Url.class);
            }
        } catch (Exception e) {
            LogManager.warn(OpenUrlNfResponse.class, e.toString());
        }
        return url;
    }

    @Data
    public static class Url {
        private String url;
    }
}
