// Stand-in for the JCEF API (org.cef.callback.CefContextMenuParams): only what the plug-in uses.
package org.cef.callback;

public interface CefContextMenuParams {
}
