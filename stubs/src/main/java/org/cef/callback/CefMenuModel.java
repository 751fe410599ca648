// Stand-in for the JCEF API (org.cef.callback.CefMenuModel): only what the plug-in uses.
package org.cef.callback;

public interface CefMenuModel {
}
