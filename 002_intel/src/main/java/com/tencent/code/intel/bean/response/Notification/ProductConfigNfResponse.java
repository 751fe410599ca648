/*
 * Parses the result, not the params, of a BaseResponse into a ProductConfig and caches it in a
 * field.
 */
package com.tencent.code.intel.bean.response.Notification;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.product.ProductConfig;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;

@SuppressWarnings("unused")
public class ProductConfigNfResponse extends BaseResponse {

    /**
     * Initialized after the superclass constructor runs, so parsing happens at construction; if
     * result is null or the parse fails, the field stays null and each later getProductConfig call
     * tries again.
     */
    private ProductConfig productConfig = getProductConfig();

    public ProductConfigNfResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

    public ProductConfig getProductConfig() {
        try {
            if (productConfig == null && getResult() != null) {
                productConfig = ((JSONObject) getResult()).toJavaObject(ProductConfig.class);
            }
        } catch (Exception e) {
            LogManager.warn(ProductConfigNfResponse.class, e.toString());
        }
        return productConfig;
    }

}
