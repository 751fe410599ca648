// Stand-in for the JCEF API (org.cef.callback.CefCallback): only what the plug-in uses.
package org.cef.callback;

public interface CefCallback {
    void Continue();

    void cancel();
}
