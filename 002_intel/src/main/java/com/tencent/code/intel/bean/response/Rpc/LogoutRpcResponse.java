/*
 * Wraps a generic RPC response and parses its JSON result into a Logout bean with a single boolean
 * flag. The constructor parses eagerly through getLogout, which caches the bean and logs any cast
 * or mapping failure.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;
import lombok.Data;
import lombok.EqualsAndHashCode;

public class LogoutRpcResponse extends BaseResponse {
    private Logout logout;

    public LogoutRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
        this.logout = getLogout();
    }

    public Logout getLogout() {
        try {
            if (logout == null) {
                if (getResult() != null) {
                    logout = ((JSONObject) getResult()).toJavaObject(Logout.class);
                }
            }
        } catch (Exception e) {
            LogManager.warn(LogoutRpcResponse.class, e.toString());
        }
        return logout;
    }

    @EqualsAndHashCode(callSuper = true)
    @Data
    public static class Logout extends BaseBean {
        /**
         * A primitive, so a JSON object without this key yields false, not null. Lombok exposes it
         * as isResult and setResult.
         */
        boolean result;
    }
}
