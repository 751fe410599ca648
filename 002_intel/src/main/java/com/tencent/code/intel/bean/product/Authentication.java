/*
 * How the product logs users in: the type of login and its attributes.
 */
package com.tencent.code.intel.bean.product;

import lombok.Data;

@Data
public class Authentication {
    private AuthenticationType type;
    private Attributes attributes;

    public enum AuthenticationType {
        gongfeng,
        tencentCloud,
        customToken,
        multiple,
        externalLink,
        externalLinkV2,
        customHostname
    }

    @Data
    public static class Attributes {
        private String endpoint;
        private String postfixForHostname;
        private String token;
    }
}
