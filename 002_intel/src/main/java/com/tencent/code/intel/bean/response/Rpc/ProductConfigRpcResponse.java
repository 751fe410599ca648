/*
 * Wraps a generic RPC response and maps its JSON result into a ProductConfig. The lazy getter runs
 * once in the constructor and caches the parsed config.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.product.ProductConfig;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;

public class ProductConfigRpcResponse extends BaseResponse {
    private ProductConfig productConfig;

    public ProductConfigRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
        this.productConfig = getProductConfig();
    }

    public ProductConfig getProductConfig() {
        try {
            if (productConfig == null) {
                if (getResult() != null) {
                    // A non-JSONObject result or a mapping error is caught and logged. The config
                    // then stays null, and a later call retries the parse.
                    productConfig = ((JSONObject) getResult()).toJavaObject(ProductConfig.class);
                }
            }
        } catch (Exception e) {
            LogManager.warn(ProductConfigRpcResponse.class, e.toString());
        }
        return productConfig;
    }
}
