/*
 * Chat or completion model of the product configuration: how it is requested and whether the user
 * can or did configure it.
 */
package com.tencent.code.intel.bean.product;

import lombok.Data;

@Data
public class Model {
    private String id;
    private String name;
    private String type;
    private String apiProvider;
    private Boolean isDefault;
    private boolean configurable;
    private boolean configured;
    private String requestPath;
    private RequestHeader requestHeader;
    private RequestBody requestBody;

    @Data
    public static class RequestHeader {
        private String authorization;
    }

    @Data
    public static class RequestBody {
        private String model;
    }
}
