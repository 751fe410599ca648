// Stand-in for the host API (com.intellij.ui.jcef.JBCefJSQuery): only what the plug-in uses.
package com.intellij.ui.jcef;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * A channel from the page's JavaScript to Java. {@link #inject} gives the call the page makes; the stand-in has no
 * JavaScript engine, so a run makes that call with {@link #invoke(String)}.
 */
public class JBCefJSQuery {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final JBCefBrowserBase browser;
    private final String functionName = "cefQuery_" + IDS.incrementAndGet();
    private final List<Function<? super String, ? extends Response>> handlers = new CopyOnWriteArrayList<>();
    private boolean disposed;

    private JBCefJSQuery(JBCefBrowserBase browser) {
        this.browser = browser;
    }

    public static JBCefJSQuery create(JBCefBrowserBase browser) {
        JBCefJSQuery query = new JBCefJSQuery(browser);
        browser.addQuery(query);
        return query;
    }

    public void addHandler(Function<? super String, ? extends Response> handler) {
        handlers.add(handler);
    }

    public String inject(String queryResult) {
        return inject(queryResult, "function(response) {}", "function(error_code, error_message) {}");
    }

    public String inject(String queryResult, String onSuccessCallback, String onFailureCallback) {
        return "window." + functionName + "({request: '' + " + queryResult + ", onSuccess: " + onSuccessCallback
                + ", onFailure: " + onFailureCallback + "});";
    }

    /** The page sends the request: the handlers run in turn until one answers. */
    public Response invoke(String request) {
        if (disposed) {
            return null;
        }
        for (Function<? super String, ? extends Response> handler : handlers) {
            Response response = handler.apply(request);
            if (response != null) {
                return response;
            }
        }
        return null;
    }

    public void dispose() {
        disposed = true;
        handlers.clear();
        browser.removeQuery(this);
    }

    public static class Response {
        private final String response;

        public Response(String response) {
            this.response = response;
        }

        public String response() {
            return response;
        }
    }
}
