// Stand-in for the host API (org.cef.handler.CefResourceHandler): only what the plug-in uses.
package org.cef.handler;

public interface CefResourceHandler {
}
