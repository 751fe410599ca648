/*
 * Parses the params, not the result, of a BaseResponse into a Version holding a version string and
 * a dist URL, and caches it.
 */
package com.tencent.code.intel.bean.response.Notification;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;
import lombok.Data;

@SuppressWarnings("unused")
public class NewVersionNfResponse extends BaseResponse {

    /**
     * Runs after super(baseResponse) returns, while this field is still null, so the params are
     * parsed once at construction and the getter's return value is stored here.
     */
    private Version version = getVersion();

    public NewVersionNfResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

    public Version getVersion() {
        try {
            // Params that are not a JSONObject throw ClassCastException, which is logged, leaving
            // version null so later calls retry.
            if (version == null && getParams() != null) {
                version = ((JSONObject) getParams()).toJavaObject(Version.class);
            }
        } catch (Exception e) {
            LogManager.warn(NewVersionNfResponse.class, e.toString());
        }
        return version;
    }

    @Data
    public static class Version {
        String version;
        String distUrl;
    }

}
