/*
 * Decides for each browser request whether a web-view asset is served from the plugin's classpath.
 * Only https requests to the host gongfeng-copilot-jetbrains whose path maps to an existing
 * resource get a CopilotCefResourceHandler.
 */
package com.tencent.code.intel.ui.sidebar.conversation.webview;

import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nullable;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefSchemeHandlerFactory;
import org.cef.handler.CefResourceHandler;
import org.cef.network.CefRequest;

public class CopilotCefSchemeHandlerFactory implements CefSchemeHandlerFactory {

    @Override
    public CefResourceHandler create(CefBrowser cefBrowser, CefFrame cefFrame, String schemeName, CefRequest cefRequest) {
        URL url = getUrl(cefRequest);
        if(url != null){
            String host = url.getHost();
            String file  = url.getPath();
            if("gongfeng-copilot-jetbrains".equalsIgnoreCase(host) && "https".equalsIgnoreCase(schemeName)){
                String resourcePath = "webview" + file;
                URL resource = this.getClass().getClassLoader().getResource(resourcePath);
                if(resource != null){
                    return new CopilotCefResourceHandler(resourcePath);
                }
            }
        }
        // Null is also returned for unparsable URLs, and it means this factory does not handle the
        // request.
        return null;
    }

    @Nullable
    private URL getUrl(CefRequest cefRequest) {
        URL url;
        try {
            url = new URL(cefRequest.getURL());
        } catch (MalformedURLException e) {
            url = null;
        }
        return url;
    }

}
