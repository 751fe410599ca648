// Stand-in for the host API (org.cef.network.CefResponse): only what the plug-in uses.
package org.cef.network;

public interface CefResponse {
}
