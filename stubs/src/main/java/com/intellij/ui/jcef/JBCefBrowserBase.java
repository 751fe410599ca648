// Stand-in for the host API (com.intellij.ui.jcef.JBCefBrowserBase): only what the plug-in uses.
package com.intellij.ui.jcef;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.wm.ToolWindow;
import org.cef.CefApp;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefCallback;
import org.cef.callback.CefDragData;
import org.cef.callback.CefSchemeHandlerFactory;
import org.cef.handler.CefDragHandler;
import org.cef.handler.CefFocusHandler;
import org.cef.handler.CefLifeSpanHandlerAdapter;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefRequestHandlerAdapter;
import org.cef.handler.CefResourceHandler;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefRequest;
import org.cef.network.CefResponse;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * A browser that renders nothing: it keeps the page it loaded and the scripts run in it, and tells the client's
 * handlers of creation, navigation and loading as a real one would, later on the Swing thread. Pages come from the
 * registered scheme handlers, from files, or from {@link #loadHTML}; other addresses fail to load (no network).
 */
public abstract class JBCefBrowserBase {
    private static final Logger LOG = Logger.getInstance(JBCefBrowserBase.class);
    private static final List<JBCefBrowserBase> LIVE = new CopyOnWriteArrayList<>();

    private final JBCefClient client;
    private final Page page = new Page();
    private final CefFrame frame = new CefFrame() {
    };
    private final JPanel component = new JPanel();
    private final List<JBCefJSQuery> queries = new CopyOnWriteArrayList<>();
    private final List<String> executedScripts = new CopyOnWriteArrayList<>();
    private volatile String url = "about:blank";
    private volatile String content = "";
    private volatile boolean disposed;

    protected JBCefBrowserBase(JBCefClient client, String url) {
        this.client = client != null ? client : new JBCefClient();
        component.putClientProperty(ToolWindow.TEXT_PROPERTY, (Supplier<String>) this::getText);
        LIVE.add(this);
        SwingUtilities.invokeLater(() -> {
            for (CefLifeSpanHandlerAdapter handler : this.client.handlers(CefLifeSpanHandlerAdapter.class, page)) {
                handler.onAfterCreated(page);
            }
            if (url != null && !url.isEmpty()) {
                navigate(url);
            }
        });
    }

    /** The browsers made and not yet disposed. */
    public static List<JBCefBrowserBase> getBrowsers() {
        return new ArrayList<>(LIVE);
    }

    /**
     * The page of the newest browser with a JavaScript-to-Java channel sends the message, as its script does through
     * the call {@link JBCefJSQuery#inject} gave it. Returns what happened, for a reader.
     */
    public static String sendFromPage(String message) {
        List<JBCefBrowserBase> browsers = getBrowsers();
        for (int i = browsers.size() - 1; i >= 0; i--) {
            List<JBCefJSQuery> pageQueries = browsers.get(i).getJSQueries();
            if (!pageQueries.isEmpty()) {
                pageQueries.get(0).invoke(message);
                return "the page " + browsers.get(i).getURL() + " sent " + message;
            }
        }
        return "no web view page is open";
    }

    /** The last scripts run in the newest browser's page, oldest first, each on one line and cut to 500 characters. */
    public static List<String> scriptsRunInPage(int count) {
        List<JBCefBrowserBase> browsers = getBrowsers();
        if (browsers.isEmpty()) {
            return List.of("no web view page is open");
        }
        List<String> scripts = browsers.get(browsers.size() - 1).getExecutedScripts();
        List<String> lines = new ArrayList<>();
        for (String script : scripts.subList(Math.max(0, scripts.size() - count), scripts.size())) {
            String line = script.replaceAll("\\s+", " ");
            lines.add(line.length() > 500 ? line.substring(0, 500) + "..." : line);
        }
        return lines;
    }

    public CefBrowser getCefBrowser() {
        return page;
    }

    public JBCefClient getJBCefClient() {
        return client;
    }

    public JComponent getComponent() {
        return component;
    }

    public void loadURL(String url) {
        SwingUtilities.invokeLater(() -> navigate(url));
    }

    public void loadHTML(String html) {
        SwingUtilities.invokeLater(() -> {
            fireLoadStart();
            show("about:blank", html);
            fireLoadEnd(200);
        });
    }

    /**
     * Zoom is ignored here, where the host browser rescales the page.
     */
    public void setZoomLevel(double zoomLevel) {
    }

    /**
     * Only a log line is written, where the host browser opens a developer tools window.
     */
    public void openDevtools() {
        LOG.info("no developer tools in the stand-in browser");
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
        LIVE.remove(this);
    }

    public String getURL() {
        return url;
    }

    /** The scripts run in the page so far, oldest first. */
    public List<String> getExecutedScripts() {
        return new ArrayList<>(executedScripts);
    }

    /**
     * Files dragged onto the page and dropped, as a user would: the drag handlers are told first; unless one cancels,
     * the page navigates to the first file, as a browser does with a dropped file.
     */
    public void dropFiles(List<String> fileUrls) {
        CefDragData data = new CefDragData() {
            @Override
            public boolean isFile() {
                return true;
            }

            @Override
            public String getFragmentText() {
                return String.join("\n", fileUrls);
            }
        };
        SwingUtilities.invokeLater(() -> {
            for (CefDragHandler handler : client.handlers(CefDragHandler.class, page)) {
                if (handler.onDragEnter(page, data, 1)) {
                    return;
                }
            }
            if (!fileUrls.isEmpty()) {
                navigate(fileUrls.get(0));
            }
        });
    }

    /** The page's JavaScript-to-Java channels. */
    public List<JBCefJSQuery> getJSQueries() {
        return new ArrayList<>(queries);
    }

    void addQuery(JBCefJSQuery query) {
        queries.add(query);
    }

    void removeQuery(JBCefJSQuery query) {
        queries.remove(query);
    }

    /** The address and the visible text of the page: its markup without scripts, styles and tags. */
    public String getText() {
        String text = content.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", " ")
                .replaceAll("(?s)<[^>]*>", " ")
                .replaceAll("\\s+", " ").trim();
        return "[web view " + url + "] " + text;
    }

    private void show(String url, String content) {
        this.url = url;
        this.content = content == null ? "" : content;
        component.revalidate();
        component.repaint();
    }

    private void navigate(String address) {
        if (disposed) {
            return;
        }
        Request request = new Request(address, CefRequest.ResourceType.RT_MAIN_FRAME);
        for (CefRequestHandlerAdapter handler : client.handlers(CefRequestHandlerAdapter.class, page)) {
            if (handler.onBeforeBrowse(page, frame, request, false, false)) {
                return;
            }
        }
        fireLoadStart();
        try {
            Fetched fetched = fetch(request);
            if (fetched == null) {
                // An address that no scheme handler or file serves ends in onLoadError with
                // ERR_INTERNET_DISCONNECTED, so even a reachable web address never loads here.
                fireLoadError(CefLoadHandler.ErrorCode.ERR_INTERNET_DISCONNECTED, "no network in the stand-in", address);
            } else if (fetched.status() >= 400) {
                // A status of 400 or more becomes onLoadError with ERR_FILE_NOT_FOUND and the body
                // is dropped, whereas Chromium shows the error page and reports the status through
                // onLoadEnd.
                fireLoadError(CefLoadHandler.ErrorCode.ERR_FILE_NOT_FOUND, "status " + fetched.status(), address);
            } else {
                show(address, fetched.body());
                fireLoadEnd(fetched.status());
            }
        } catch (Exception e) {
            fireLoadError(CefLoadHandler.ErrorCode.ERR_FAILED, e.toString(), address);
        }
    }

    private record Fetched(int status, String body) {
    }

    /** Serves the request from a registered scheme handler, else from a file; null when neither applies. */
    private Fetched fetch(Request request) throws Exception {
        URI uri = new URI(request.getURL());
        String scheme = uri.getScheme() == null ? "" : uri.getScheme();
        CefSchemeHandlerFactory factory = CefApp.getInstance().getSchemeHandlerFactory(scheme, uri.getHost());
        CefResourceHandler handler = factory == null ? null : factory.create(page, frame, scheme, request);
        if (handler != null) {
            return read(handler, request);
        }
        if ("file".equalsIgnoreCase(scheme)) {
            Path path = Paths.get(uri);
            return Files.isRegularFile(path) ? new Fetched(200, Files.readString(path)) : new Fetched(404, "");
        }
        return null;
    }

    private static Fetched read(CefResourceHandler handler, CefRequest request) {
        CefCallback callback = new CefCallback() {
            @Override
            public void Continue() {
            }

            @Override
            public void cancel() {
            }
        };
        // Headers and body are read straight away and the callback does nothing, so a handler that
        // calls Continue later is read before it is ready; CEF waits for Continue before it asks
        // for the headers.
        if (!handler.processRequest(request, callback)) {
            return new Fetched(404, "");
        }
        Response response = new Response();
        IntRef length = new IntRef();
        handler.getResponseHeaders(response, length, new StringRef());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        IntRef read = new IntRef();
        while (handler.readResponse(buffer, buffer.length, read, callback)) {
            body.write(buffer, 0, read.get());
        }
        return new Fetched(response.status, body.toString(StandardCharsets.UTF_8));
    }

    private void fireLoadStart() {
        for (CefLoadHandler handler : client.handlers(CefLoadHandler.class, page)) {
            handler.onLoadStart(page, frame, CefRequest.TransitionType.TT_EXPLICIT);
        }
    }

    private void fireLoadEnd(int status) {
        for (CefLoadHandler handler : client.handlers(CefLoadHandler.class, page)) {
            handler.onLoadEnd(page, frame, status);
        }
    }

    private void fireLoadError(CefLoadHandler.ErrorCode code, String text, String address) {
        LOG.info("web view could not load " + address + ": " + text);
        for (CefLoadHandler handler : client.handlers(CefLoadHandler.class, page)) {
            handler.onLoadError(page, frame, code, text, address);
        }
    }

    private record Request(String url, ResourceType type) implements CefRequest {
        @Override
        public String getURL() {
            return url;
        }

        @Override
        public ResourceType getResourceType() {
            return type;
        }
    }

    private static final class Response implements CefResponse {
        private int status = 200;

        @Override
        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * The MIME type is dropped and every body is decoded as UTF-8 text, where CEF uses the
         * type to decide how to handle the response.
         */
        @Override
        public void setMimeType(String mimeType) {
        }
    }

    private final class Page implements CefBrowser {
        @Override
        public String getURL() {
            return url;
        }

        /**
         * The script is only recorded, never run, so a query call it contains reaches Java only
         * through sendFromPage.
         */
        @Override
        public void executeJavaScript(String code, String scriptUrl, int line) {
            if (!disposed) {
                executedScripts.add(code);
            }
        }

        @Override
        public void setFocus(boolean enable) {
            if (!enable) {
                return;
            }
            for (CefFocusHandler handler : client.handlers(CefFocusHandler.class, page)) {
                if (handler.onSetFocus(page, CefFocusHandler.FocusSource.FOCUS_SOURCE_SYSTEM)) {
                    return;
                }
            }
            component.requestFocusInWindow();
            for (CefFocusHandler handler : client.handlers(CefFocusHandler.class, page)) {
                handler.onGotFocus(page);
            }
        }

        @Override
        public void setZoomLevel(double zoomLevel) {
        }
    }
}
