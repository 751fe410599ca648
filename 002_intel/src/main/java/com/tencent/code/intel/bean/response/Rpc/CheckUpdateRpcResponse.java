/*
 * Reads whether the language server found a newer plugin version.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;

import lombok.Data;

@SuppressWarnings("unused")
public class CheckUpdateRpcResponse extends BaseResponse {

    /**
     * Parsed once at construction, after the copy constructor of BaseResponse has set result.
     */
    private Update update = getUpdate();

    public CheckUpdateRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

    /**
     * Returns null when there is no result or it cannot be converted; the failure is only logged
     * as a warning, and a later call tries again.
     */
    public Update getUpdate() {
        try {
            if (update == null && getResult() != null) {
                update = ((JSONObject) getResult()).toJavaObject(Update.class);
            }
        } catch (Exception e) {
            LogManager.warn(CheckUpdateRpcResponse.class, e.toString());
        }
        return update;
    }

    @Data
    public static class Update {
        /**
         * A primitive, so a result object without this field reads as false, the same as no newer
         * version.
         */
        private boolean result;
    }
}
