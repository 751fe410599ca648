// Stand-in for the JCEF API (org.cef.network.CefRequest): only what the plug-in uses.
package org.cef.network;

public interface CefRequest {
    enum ResourceType {
        RT_MAIN_FRAME, RT_SUB_FRAME, RT_STYLESHEET, RT_SCRIPT, RT_IMAGE, RT_FONT_RESOURCE, RT_SUB_RESOURCE
    }

    enum TransitionType {
        TT_LINK, TT_EXPLICIT
    }

    String getURL();

    ResourceType getResourceType();
}
