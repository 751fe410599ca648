// Stand-in for the host API (org.cef.network.CefRequest): only what the plug-in uses.
package org.cef.network;

public interface CefRequest {
    public interface ResourceType {
    }
    public interface TransitionType {
    }
}
