// Stand-in for the host API (com.intellij.ui.jcef.JBCefClient): only what the plug-in uses.
package com.intellij.ui.jcef;

import org.cef.browser.CefBrowser;
import org.cef.handler.CefContextMenuHandlerAdapter;
import org.cef.handler.CefDragHandler;
import org.cef.handler.CefFocusHandler;
import org.cef.handler.CefLifeSpanHandlerAdapter;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefRequestHandlerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The handlers added for each browser, and the client's properties. */
public class JBCefClient {
    public static class Properties {
        public static final String JS_QUERY_POOL_SIZE = "JBCefClient.JSQuery.poolSize";
    }

    private final Map<String, Object> properties = new ConcurrentHashMap<>();
    private final List<Registered<?>> handlers = new CopyOnWriteArrayList<>();

    private record Registered<H>(H handler, CefBrowser browser) {
    }

    public void dispose() {
        handlers.clear();
    }

    /**
     * Properties are stored but never read, so setting the JS query pool size has no effect,
     * unlike the host client, where it sizes the pool of JavaScript queries.
     */
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    private JBCefClient add(Object handler, CefBrowser browser) {
        handlers.add(new Registered<>(handler, browser));
        return this;
    }

    public JBCefClient addLifeSpanHandler(CefLifeSpanHandlerAdapter handler, CefBrowser browser) {
        return add(handler, browser);
    }

    public JBCefClient addContextMenuHandler(CefContextMenuHandlerAdapter handler, CefBrowser browser) {
        return add(handler, browser);
    }

    public JBCefClient addRequestHandler(CefRequestHandlerAdapter handler, CefBrowser browser) {
        return add(handler, browser);
    }

    public JBCefClient addLoadHandler(CefLoadHandler handler, CefBrowser browser) {
        return add(handler, browser);
    }

    public JBCefClient addFocusHandler(CefFocusHandler handler, CefBrowser browser) {
        return add(handler, browser);
    }

    public JBCefClient addDragHandler(CefDragHandler handler, CefBrowser browser) {
        return add(handler, browser);
    }

    /** The handlers of the given kind added for the browser, in the order they were added. */
    <H> List<H> handlers(Class<H> kind, CefBrowser browser) {
        List<H> result = new ArrayList<>();
        for (Registered<?> registered : handlers) {
            if (kind.isInstance(registered.handler()) && (registered.browser() == null || registered.browser() == browser)) {
                result.add(kind.cast(registered.handler()));
            }
        }
        return result;
    }
}
