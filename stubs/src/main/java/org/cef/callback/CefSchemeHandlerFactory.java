// Stand-in for the JCEF API (org.cef.callback.CefSchemeHandlerFactory): only what the plug-in uses.
package org.cef.callback;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefResourceHandler;
import org.cef.network.CefRequest;

public interface CefSchemeHandlerFactory {
    /** The handler that serves the request, or null to let it through. */
    CefResourceHandler create(CefBrowser browser, CefFrame frame, String schemeName, CefRequest request);
}
