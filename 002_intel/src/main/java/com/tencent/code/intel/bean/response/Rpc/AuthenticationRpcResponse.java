/*
 * Reads authentication state from a BaseResponse whose result may be either a bare boolean or an
 * object with an authenticated flag and a permission list, and separately decodes any error data
 * into a NetworkErrorBean. Both values are computed by field initializers after the superclass
 * constructor returns and are cached in fields.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.bean.item.NetworkErrorBean;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class AuthenticationRpcResponse extends BaseResponse {

    private Authentication authentication = getAuthentication();
    private NetworkErrorBean errorData = getErrorData();

    public AuthenticationRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

    public Authentication getAuthentication() {
        try {
            if (authentication == null && getResult() != null) {
                // first try boolean
                try {
                    // A Boolean result true gives authenticated true with an empty permission
                    // list; a result of any other type throws ClassCastException and falls through
                    // to the object parse.
                    authentication = new Authentication((Boolean) getResult(), new ArrayList<>());
                } catch (Exception e) {
                    // try obj
                    try {
                        authentication = ((JSONObject) getResult()).toJavaObject(Authentication.class);
                    } catch (Exception e2) {
                        LogManager.warn(AuthenticationRpcResponse.class, "authentication:" + e2.toString());
                    }
                }
            }
        } catch (Exception e) {
            LogManager.warn(AuthenticationRpcResponse.class, e.toString());
        }

        // Also reached when result is null or neither parse works, so a String result "true" ends
        // up authenticated false with null permissions; this fallback is cached, so later calls
        // never parse again.
        if (authentication == null) {
            // fall back to unauthenticated
            authentication = new Authentication(false, null);
        }

        return authentication;
    }

    public NetworkErrorBean getErrorData() {
        // Parse failures are swallowed and leave errorData null, so each later call tries again.
        if (errorData == null && getError() != null && getError().getData() != null) {
            try {
                errorData = ((JSONObject) getError().getData()).toJavaObject(NetworkErrorBean.class);
            } catch (Exception ignored) {
            }
        }
        return errorData;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Authentication extends BaseBean {
        public final static String PERMISSION_CHAT = "chat";
        public final static String PERMISSION_CHECK = "chat:/check-vulnerabilities";

        private Boolean authenticated;
        private List<String> permissions;
    }
}
