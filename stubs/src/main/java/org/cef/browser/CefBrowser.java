// Stand-in for the host API (org.cef.browser.CefBrowser): only what the plug-in uses.
package org.cef.browser;

public interface CefBrowser {
}
