/*
 * A ProxySelector that sends every connection through one proxy parsed from a URL-like string, or
 * connects directly when that string could not be turned into a proxy.
 */
package com.tencent.code.intel.handle;

import com.tencent.code.intel.manager.LogManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * custom proxy
 * 
 */
public class CustomProxySelector extends ProxySelector {
    private Proxy customProxy;

    public CustomProxySelector(String proxyStr) {
        try {
            URI uri = new URI(proxyStr);
            customProxy = new Proxy(getProxyType(proxyStr),
                    new InetSocketAddress(uri.getHost(), uri.getPort()));
        } catch (Exception e) {
            customProxy = null;
            LogManager.warn(CustomProxySelector.class, "Invalid proxy address, proxy ignored and connecting directly: " + e.getClass().getName());
        }
    }

    @Override
    public List<Proxy> select(URI uri) {
        // The requested URI is ignored; every destination gets the same single choice.
        if (customProxy == null) {
            return Collections.singletonList(Proxy.NO_PROXY);
        }
        return Collections.singletonList(customProxy);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        // Only logs the failure; select keeps returning the same proxy afterwards.
        LogManager.warn(CustomProxySelector.class, "Failed to connect to proxy," + ioe.toString() + "uri: " + uri.toString() + "sa: " + sa.toString());
    }

    /**
     * 获取代理类型
     */
    public Proxy.Type getProxyType(String proxyStr) {
        if (proxyStr.startsWith("http://") || proxyStr.startsWith("https://")) {
            return Proxy.Type.HTTP;
        } else if (proxyStr.startsWith("socks4://") || proxyStr.startsWith("socks5://") || proxyStr.startsWith("socks5h://")) {
            return Proxy.Type.SOCKS;
        } else {
            return Proxy.Type.DIRECT;
        }
    }

    public Proxy getCustomProxy() {
        return customProxy;
    }
}
