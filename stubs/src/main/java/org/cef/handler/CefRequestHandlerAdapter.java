// Stand-in for the JCEF API (org.cef.handler.CefRequestHandlerAdapter): only what the plug-in uses.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.network.CefRequest;

public abstract class CefRequestHandlerAdapter {
    /** Told before each navigation; true cancels it. */
    public boolean onBeforeBrowse(CefBrowser browser, CefFrame frame, CefRequest request, boolean userGesture, boolean isRedirect) {
        return false;
    }
}
