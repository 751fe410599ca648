// Stand-in for the host API (org.cef.handler.CefContextMenuHandlerAdapter): only what the plug-in uses.
package org.cef.handler;

public class CefContextMenuHandlerAdapter {
}
