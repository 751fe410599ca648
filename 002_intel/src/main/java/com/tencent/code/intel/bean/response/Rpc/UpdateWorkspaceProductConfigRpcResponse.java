/*
 * Wraps a generic RPC response and maps its JSON result into a ProductConfig, parsing it the same
 * way ProductConfigRpcResponse does. The constructor triggers the lazy getter, and the field
 * caches the parsed config afterwards.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.product.ProductConfig;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;

public class UpdateWorkspaceProductConfigRpcResponse extends BaseResponse {
    private ProductConfig productConfig;

    public UpdateWorkspaceProductConfigRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
        this.productConfig = getProductConfig();
    }

    public ProductConfig getProductConfig() {
        try {
            if (productConfig == null) {
                if (getResult() != null) {
                    // A wrong result type or a mapping error is logged rather than thrown, so
                    // callers must handle a null config.
                    productConfig = ((JSONObject) getResult()).toJavaObject(ProductConfig.class);
                }
            }
        } catch (Exception e) {
            LogManager.warn(UpdateWorkspaceProductConfigRpcResponse.class, e.toString());
        }
        return productConfig;
    }
}
