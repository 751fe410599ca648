// Stand-in for the JCEF API (org.cef.browser.CefBrowser): only what the plug-in uses.
package org.cef.browser;

/** A web page: it keeps its address and the scripts run in it, and renders nothing. */
public interface CefBrowser {
    String getURL();

    void executeJavaScript(String code, String url, int line);

    void setFocus(boolean enable);

    void setZoomLevel(double zoomLevel);
}
