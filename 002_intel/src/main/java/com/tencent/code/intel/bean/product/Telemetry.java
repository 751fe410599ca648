/*
 * Telemetry target of the product configuration: its type, name, address and attributes.
 */
package com.tencent.code.intel.bean.product;

import lombok.Data;

@Data
public class Telemetry {
    private String type;
    private String name;
    private String url;
    private Attributes attributes;

    @Data
    public static class Attributes {
        private String serviceName;
        private String token;
        private String tpsTenantId;
        private String tracerName;
        private String tracerVersion;
    }
}
