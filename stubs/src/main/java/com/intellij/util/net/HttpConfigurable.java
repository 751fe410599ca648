// Stand-in for the host API (com.intellij.util.net.HttpConfigurable): only what the plug-in uses.
package com.intellij.util.net;

/** The IDE's proxy settings, kept in memory; no proxy by default. */
public class HttpConfigurable {
    private static final HttpConfigurable INSTANCE = new HttpConfigurable();
    public boolean USE_HTTP_PROXY;
    public boolean PROXY_TYPE_IS_SOCKS;
    public String PROXY_HOST = "";
    public int PROXY_PORT = 80;

    public static HttpConfigurable getInstance() {
        return INSTANCE;
    }
}
