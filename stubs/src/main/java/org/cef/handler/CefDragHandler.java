// Stand-in for the JCEF API (org.cef.handler.CefDragHandler): only what the plug-in uses.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.callback.CefDragData;

public interface CefDragHandler {
    /** Told when something is dragged onto the page; true cancels the drop. */
    boolean onDragEnter(CefBrowser browser, CefDragData dragData, int mask);
}
