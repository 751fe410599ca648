// Stand-in for the host API (org.cef.handler.CefFocusHandler): only what the plug-in uses.
package org.cef.handler;

public class CefFocusHandler {
    public interface FocusSource {
    }
}
