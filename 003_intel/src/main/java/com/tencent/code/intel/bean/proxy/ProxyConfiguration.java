/*
 * Holds a proxy mode and two proxy URL strings; Lombok adds getters, setters, equals, hashCode and
 * a constructor taking mode, systemProxyURL and customerProxyURL in that order.
 */
package com.tencent.code.intel.bean.proxy;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class ProxyConfiguration {

    public enum HttpProxySettings {
        SYSTEM("system"),
        MANUAL("manual");

        private final String value;

        public String getValue() {
            return value;
        }

        HttpProxySettings(String value) {
            this.value = value;
        }
    }

    private HttpProxySettings mode;
    private String systemProxyURL;
    private String customerProxyURL;
}
