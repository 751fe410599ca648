// Stand-in for the JCEF API (org.cef.handler.CefLifeSpanHandlerAdapter): only what the plug-in uses.
package org.cef.handler;

import org.cef.browser.CefBrowser;

public abstract class CefLifeSpanHandlerAdapter {
    public void onAfterCreated(CefBrowser browser) {
    }
}
