/*
 * Asks the language server for the unit-test tool configuration of a platform.
 */
package com.tencent.code.intel.bean.request.Rpc.ut;

import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.util.JsonRpcUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@Data
public class UnitTestGetConfigRpcRequest extends BaseRequest {
    private Params params;

    /**
     * Built with the no-argument constructor, so unlike UnitTestReportRpcRequest this request has
     * no project; the given params are stored and a fresh id is added.
     */
    public static UnitTestGetConfigRpcRequest buildRequest(Params params) {
        UnitTestGetConfigRpcRequest request = new UnitTestGetConfigRpcRequest();
        request.setParams(params);
        request.setId(JsonRpcUtils.getUniqueId());
        return request;
    }

    @Override
    public String getMethod() {
        return LspMethods.GFUnitTestGetConfig.toString();
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Params {
        /**
         * The platform to fetch the configuration for, and the only param sent.
         */
        private String platform;
    }
}
