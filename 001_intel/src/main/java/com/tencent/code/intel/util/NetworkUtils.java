/*
 * Builds proxy settings by combining the IDE's HTTP proxy configuration with the proxy type and
 * address stored in CopilotSettingsService.
 */
package com.tencent.code.intel.util;

import com.intellij.util.net.HttpConfigurable;
import com.tencent.code.intel.bean.proxy.ProxyConfiguration;
import com.tencent.code.intel.impl.CopilotSettingsService;

import org.apache.http.util.TextUtils;

public class NetworkUtils {
    public static ProxyConfiguration getProxyConfiguration() {
        String systemProxyURL = getSystemProxy();
        String proxyType = CopilotSettingsService.getInstance().getNetworkProxyType();
        String proxyAddress = CopilotSettingsService.getInstance().getNetworkProxyAddress();
        if (TextUtils.isBlank(proxyType)) {
            proxyType = ProxyConfiguration.HttpProxySettings.SYSTEM.getValue();
        }
        if (TextUtils.isBlank(proxyAddress)) {
            proxyAddress = "";
        }

        // A blank type means SYSTEM; a stored type that, upper-cased, is not an HttpProxySettings
        // constant name makes valueOf throw IllegalArgumentException.
        return new ProxyConfiguration(ProxyConfiguration.HttpProxySettings.valueOf(proxyType.toUpperCase()), systemProxyURL, proxyAddress);
    }

    public static String getSystemProxy() {
        HttpConfigurable httpConfigurable = HttpConfigurable.getInstance();
        String proxyUrl;
        String prefix = httpConfigurable.PROXY_TYPE_IS_SOCKS ? "" : "http://";
        if (httpConfigurable.USE_HTTP_PROXY) {
            proxyUrl = prefix + httpConfigurable.PROXY_HOST + ":" + httpConfigurable.PROXY_PORT;
        } else {
            proxyUrl = "";
        }
        return proxyUrl;
    }
}
