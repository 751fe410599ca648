// Stand-in for the JCEF API (org.cef.browser.CefFrame): only what the plug-in uses.
package org.cef.browser;

public interface CefFrame {
}
