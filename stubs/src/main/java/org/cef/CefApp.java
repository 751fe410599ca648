// Stand-in for the JCEF API (org.cef.CefApp): only what the plug-in uses.
package org.cef;

import org.cef.callback.CefSchemeHandlerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the scheme handler factories by scheme and domain; the browser asks them to serve its requests. */
public class CefApp {
    private static final CefApp INSTANCE = new CefApp();
    private final Map<String, CefSchemeHandlerFactory> factories = new ConcurrentHashMap<>();

    public static CefApp getInstance() {
        return INSTANCE;
    }

    public boolean registerSchemeHandlerFactory(String schemeName, String domainName, CefSchemeHandlerFactory factory) {
        factories.put(key(schemeName, domainName), factory);
        return true;
    }

    /** The factory registered for the scheme and domain, or null. */
    public CefSchemeHandlerFactory getSchemeHandlerFactory(String schemeName, String domainName) {
        return factories.get(key(schemeName, domainName));
    }

    private static String key(String schemeName, String domainName) {
        return (schemeName + "://" + (domainName == null ? "" : domainName)).toLowerCase();
    }
}
