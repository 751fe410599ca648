// Stand-in for the JCEF API (org.cef.network.CefResponse): only what the plug-in uses.
package org.cef.network;

public interface CefResponse {
    void setStatus(int status);

    void setMimeType(String mimeType);
}
