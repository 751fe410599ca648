// Stand-in for the JCEF API (org.cef.handler.CefFocusHandler): only what the plug-in uses.
package org.cef.handler;

import org.cef.browser.CefBrowser;

public interface CefFocusHandler {
    enum FocusSource {
        FOCUS_SOURCE_NAVIGATION, FOCUS_SOURCE_SYSTEM
    }

    void onTakeFocus(CefBrowser browser, boolean next);

    boolean onSetFocus(CefBrowser browser, FocusSource source);

    void onGotFocus(CefBrowser browser);
}
