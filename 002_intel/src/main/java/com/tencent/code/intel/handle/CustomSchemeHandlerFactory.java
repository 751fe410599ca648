/*
 * Maps https requests for the gongfeng-copilot-jetbrains host onto files under "html" on the
 * plugin's classpath and serves each one with a CustomResourceHandler. Any other request, or one
 * whose file is missing, gets null and so no custom handler.
 */
package com.tencent.code.intel.handle;

import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nullable;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefSchemeHandlerFactory;
import org.cef.handler.CefResourceHandler;
import org.cef.network.CefRequest;

/**
 * custom scheme handler factory
 *
 */
public class CustomSchemeHandlerFactory implements CefSchemeHandlerFactory {
    @Override
    public CefResourceHandler create(CefBrowser browser, CefFrame frame, String schemeName, CefRequest request) {
        URL url = getUrl(request);
        if (url != null) {
            String host = url.getHost();
            String file = url.getPath();
            // The host and scheme must both match, ignoring case; plain http requests to the same
            // host are not served.
            if ("gongfeng-copilot-jetbrains".equalsIgnoreCase(host) &&
                    "https".equalsIgnoreCase(schemeName)) {
                String resourcePath = "html" + file;
                URL resource = getClass().getClassLoader().getResource(resourcePath);
                // Checking existence here returns null for missing files instead of a handler that
                // would fail when opened.
                if (resource != null) {
                    return new CustomResourceHandler(resourcePath);
                }
            }
        }
        return null;
    }

    @Nullable
    private URL getUrl(CefRequest request) {
        try {
            return new URL(request.getURL());
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
