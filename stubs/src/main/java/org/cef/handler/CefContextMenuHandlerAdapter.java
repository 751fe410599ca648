// Stand-in for the JCEF API (org.cef.handler.CefContextMenuHandlerAdapter): only what the plug-in uses.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefContextMenuParams;
import org.cef.callback.CefMenuModel;

public abstract class CefContextMenuHandlerAdapter {
    public void onBeforeContextMenu(CefBrowser browser, CefFrame frame, CefContextMenuParams params, CefMenuModel model) {
    }
}
