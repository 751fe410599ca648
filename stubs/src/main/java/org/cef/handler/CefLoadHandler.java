// Stand-in for the host API (org.cef.handler.CefLoadHandler): only what the plug-in uses.
package org.cef.handler;

public interface CefLoadHandler {
    public interface ErrorCode {
    }
}
