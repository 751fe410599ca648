/*
 * Shows one embedded Chromium (JCEF) page as a tab in the project's tool window and links it to
 * the extension host over an RPC channel. createWebview builds the browser and puts a JS query
 * hook into the page head, so page messages reach ExtHostWebviews. postMessage sends the other way
 * by running window.postMessage in the page. After each page load, base scripts, the theme and a
 * bundled stylesheet are pushed in. updateViewType must set the view type before createWebview,
 * and resetWebview tears everything down for a fresh build.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.webview;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.EditorColorsListener;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.jcef.JBCefApp;
import com.intellij.ui.jcef.JBCefBrowser;
import com.intellij.ui.jcef.JBCefBrowserBase;
import com.intellij.ui.jcef.JBCefBrowserBuilder;
import com.intellij.ui.jcef.JBCefClient;
import com.intellij.ui.jcef.JBCefJSQuery;
import com.tencent.code.intel.apibridge.extension.extension.command.ExtHostCommands;
import com.tencent.code.intel.apibridge.extension.extension.theming.ExtHostTheming;
import com.tencent.code.intel.apibridge.extension.extension.webview.ExtHostWebviews;
import com.tencent.code.intel.apibridge.extension.mainthread.context.MainThreadContext;
import com.tencent.code.intel.apibridge.extension.mainthread.webview.ui.TextBackgroundPanel;
import com.tencent.code.intel.apibridge.report.FusionTelemetryMeterEvent;
import com.tencent.code.intel.apibridge.report.FusionTelemetryMeterService;
import com.tencent.code.intel.apibridge.report.model.Event;
import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;
import com.tencent.code.intel.apibridge.toolwindow.ToolWindowHelper;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.sidebar.conversation.webview.ChatConstant;
import com.tencent.code.intel.util.PluginUtils;
import com.tencent.code.intel.util.URLUtils;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.util.TextUtils;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefRequestHandlerAdapter;
import org.cef.network.CefRequest;
import org.jetbrains.annotations.Nullable;

public class WebviewBrowser {

    /**
     * Null until createWebview builds it and again after resetWebview; postMessage,
     * resetThemeScript and the componentShown handler check for that.
     */
    JBCefBrowser browser;

    /**
     * The only view type createWebview will build; resetWebview clears it to the empty string.
     */
    public String viewType = "";

    private Project project;

    private RPCProtocol rpcChannel;

    /**
     * Set by the createWebview call that actually builds the browser and cleared only by
     * resetWebview.
     */
    private boolean hasResolve = false;

    private long lastResolveTime = 0;

    /**
     * JS query whose handler passes every string the page sends to the extension host under the
     * current viewType.
     */
    private JBCefJSQuery postMessageQuery;


    public WebviewBrowser(Project project, RPCProtocol rpcChannel) {
        this.project = project;
        this.rpcChannel = rpcChannel;
        // Subscribes at construction, so scheme changes are seen even before a browser exists;
        // then only the extension host is told.
        monitorTheme();
    }

    public void updateViewType(String viewType) {
        this.viewType = viewType;
        // Also published in the project's MainThreadContext under the key "view".
        MainThreadContext.getInstance(project).getContext().put("view", viewType);
    }

    public void createWebview(String viewType, String htmlContent) throws IOException {
        // Example: after updateViewType("chat"), createWebview("other", html) only logs a warning.
        // After resetWebview the type is "", so any non-empty type is refused until updateViewType
        // runs again.
        if (!viewType.equals(this.viewType)) {
            LogManager.warn(WebviewBrowser.class, "create viewType:" + viewType + "is not " + this.viewType);
            return;
        }
        // the view is resolved once until resetWebview: a later $setHtml (each $onCreateWebview gets one) adds no second page
        if (hasResolve) {
            return;
        }
        hasResolve = true;
        // Set-html telemetry is reported only by the call that goes on to build the browser.
        reportSetHtml();
        try {
            // Turns the out-of-process JCEF option off in both the IDE registry and the system
            // properties before the client is created; a failure is only logged and creation goes
            // on.
            LogManager.info(WebviewBrowser.class, "ide.browser.jcef.out-of-process.enabled is:" + Registry.is("ide.browser.jcef.out-of-process.enabled"));
            if (Registry.is("ide.browser.jcef.out-of-process.enabled")) {
                Registry.get("ide.browser.jcef.out-of-process.enabled").setValue(false);
            }
            System.setProperty("ide.browser.jcef.out-of-process.enabled", "false");
        } catch (Exception e) {
            // 忽略异常
            LogManager.warn(WebviewBrowser.class, "set out-of-process fail:" + e);
        }
        JBCefClient client = JBCefApp.getInstance().createClient();
        // The pool is set on the client before the browser is built, because the browser is
        // created immediately and JBCefJSQuery.create runs after it.
        client.setProperty(JBCefClient.Properties.JS_QUERY_POOL_SIZE, 10);
        JBCefBrowserBuilder builder = new JBCefBrowserBuilder();
        builder.setClient(client);
        builder.setCreateImmediately(true);
        builder.setOffScreenRendering(false);
        builder.setEnableOpenDevToolsMenuItem(false);
        browser = builder.build();
        // http and https URLs open in the external browser, and URLs starting with "command" are
        // URL-decoded and run as extension host commands; returning true cancels the page's own
        // navigation. Empty and other URLs load as usual.
        browser.getJBCefClient().addRequestHandler(new CefRequestHandlerAdapter() {
            @Override
            public boolean onBeforeBrowse(CefBrowser browser, CefFrame frame, CefRequest request,
                                          boolean user_gesture, boolean is_redirect) {
                String url = request.getURL();
                LogManager.info(WebviewBrowser.class, "onBeforeBrowse:" + url);
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("http")) {
                        URLUtils.browse(url);
                        return true;
                    } else if (url.startsWith("command")) {
                        ExtHostCommands.executeUriCommand(rpcChannel.project, URLDecoder.decode(url, StandardCharsets.UTF_8), null);
                        return true;
                    }
                }
                return super.onBeforeBrowse(browser, frame, request, user_gesture, is_redirect);
            }
        }, browser.getCefBrowser());
        browser.getJBCefClient().addLoadHandler(new CefLoadHandlerAdapter() {
            @Override
            public void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType) {
                super.onLoadStart(browser, frame, transitionType);
                LogManager.info(WebviewBrowser.class, "onLoadStart");
                reportWebviewLoadBegin();
            }

            @Override
            public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
                super.onLoadEnd(browser, frame, httpStatusCode);
                // Runs on every load end, so the base scripts, theme and CSS are applied again
                // after each load.
                initLoadBaseScripts();
                LogManager.info(WebviewBrowser.class, "onLoadEnd:" + httpStatusCode);
                // Status 0 and 200 both count as success and add no extra fields; for example, a
                // 404 is reported with error_code "404" and an empty error_text.
                if (httpStatusCode == 0 || httpStatusCode == HttpURLConnection.HTTP_OK) {
                    reportWebviewLoadEnd(0, null);
                } else {
                    reportWebviewLoadEnd(httpStatusCode, null);
                }
            }

            @Override
            public void onLoadError(CefBrowser browser, CefFrame frame, CefLoadHandler.ErrorCode errorCode, String errorText,
                                    String failedUrl) {
                super.onLoadError(browser, frame, errorCode, errorText, failedUrl);
                LogManager.warn(WebviewBrowser.class, "onLoadError:" + errorCode + ":" + errorText + ":" + failedUrl);
                // CEF load errors report CEF's own numeric error code plus its text.
                reportWebviewLoadEnd(errorCode.getCode(), errorText);
            }
        }, browser.getCefBrowser());

        // The query is bound to the already built browser; its JS call text is needed by
        // injectQueryInfo.
        postMessageQuery = createOpenLinkQuery(browser);
        postMessageQuery.addHandler(message -> {
            sendOnDidReceiveMessage(message);
            return null;
        });
        // Injection must come before loadHTML, because the host API script carries the query's JS
        // call.
        htmlContent = injectQueryInfo(postMessageQuery, htmlContent);
        browser.loadHTML(htmlContent);
        // The panel holds a localized tip text behind the browser component.
        TextBackgroundPanel contentPanel = new TextBackgroundPanel(LocaleManager.get("ui.webview.tips"));
        contentPanel.add(browser.getComponent(), BorderLayout.CENTER);
        // Resize and show events revalidate and repaint the browser component so it redraws at the
        // panel's new size.
        contentPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                LogManager.warn(WebviewBrowser.class, "contentPanel is resized ");
                browser.getComponent().revalidate();
                browser.getComponent().repaint();
            }

            @Override
            public void componentShown(ComponentEvent e) {
                // The panel can outlive the browser, which resetWebview sets to null.
                if (browser == null || browser.getComponent() == null) {
                    LogManager.warn(WebviewBrowser.class, "browser or browser component is null");
                } else {
                    browser.getComponent().revalidate();
                    browser.getComponent().repaint();
                }
            }
        });

        ContentFactory contentFactory = ContentFactory.getInstance();
        Content content = contentFactory.createContent(contentPanel, null, false);
        // Not closeable by the user; only resetWebview removes it.
        content.setCloseable(false);
        ToolWindow toolWindow = ToolWindowHelper.getToolwindow(project);
        toolWindow.getContentManager().addContent(content);
    }

    public void resetWebview() {
        // Runs on the UI thread under this instance's lock; it removes and disposes every content
        // in the tool window, not just this page, and disposes the browser before its client.
        ThreadManager.getInstance().runUiThreadSave(() -> {
            synchronized (this) {
                ToolWindow toolWindow = ToolWindowHelper.getToolwindow(project);
                if (toolWindow != null) {
                    toolWindow.getContentManager().removeAllContents(true);
                }
                hasResolve = false;
                lastResolveTime = 0;
                if (browser != null) {
                    JBCefClient client = browser.getJBCefClient();
                    browser.dispose();
                    client.dispose();
                    browser = null;
                }
                // Clearing the type makes createWebview refuse new pages until updateViewType is
                // called.
                viewType = "";
            }
        });
    }

    public void postMessage(String message) {
        ThreadManager.getInstance().runUiThreadSave(() -> {
            // The message is pasted into the script as is, so it must be a JavaScript expression;
            // for example, '{"a":1}' gives window.postMessage({"a":1}, '*');.
            String script = String.format("window.postMessage(%s, '*');", message);
            // webview 没有话显示错误
            if (browser == null) {
                // A message sent while no browser exists is logged and dropped, not queued.
                LogManager.info(WebviewBrowser.class, "current browser is null, self:" + this);
                return;
            }
            browser.getCefBrowser().executeJavaScript(script, browser.getCefBrowser().getURL(), 0);
        });
    }

    public void openDevTool(){
        browser.openDevtools();
    }

    /**
     * Creates a js query instance bound to the given browser
     *
     * @param browser The parent browser
     * @return The js query
     */
    private JBCefJSQuery createOpenLinkQuery(JBCefBrowserBase browser) {
        return JBCefJSQuery.create(browser);
    }

    /**
     * injects the host api script, which calls the given js query, into given html
     *
     * @param openLinkQuery The js query
     * @param html          The html to inject the script to
     * @return html with injected script
     */
    private String injectQueryInfo(JBCefJSQuery openLinkQuery, String html) {
        // SCRIPT_HOST_API has a "[jsonStr]" placeholder, which is replaced by the query's injected
        // JS call that takes jsonStr as its argument.
        String queryHost = ChatConstant.SCRIPT_HOST_API.replace("[jsonStr]", openLinkQuery.inject("jsonStr"));
        List<String> list = new ArrayList<>();
        list.add(queryHost);
        return injectScript(html, list);
    }

    /**
     * Each script must look like name=content, split at the first '='; scripts with no '=' are
     * skipped. If the html already has <script>name=...</script>, that block is replaced by regex.
     * Otherwise the script is added after every literal "<head>"; for example, "a=1" turns
     * "<head>" into "<head>\n<script>a=1</script>".
     */
    private String injectScript(String html, List<String> scriptList) {
        for (String script : scriptList) {

            String[] parts = script.split("=", 2);
            if (parts.length == 2) {
                String scriptName = parts[0];
                String scriptContent = parts[1];
                String pattern = "<script>" + scriptName + "=";
                if (html.contains(pattern)) {
                    // [^<]*? only matches an existing body with no '<', ending at its closing
                    // </script>.
                    String regexPattern = "<script>" + scriptName + "=[^<]*?</script>";
                    String replacement = "<script>" + scriptName + "=" + scriptContent + "</script>";
                    html = html.replaceAll(regexPattern, replacement);
                } else {
                    String initScript = "\n<script>" + script + "</script>";
                    html = html.replace("<head>", "<head>" + initScript);
                }
            }
        }
        return html;
    }

    private void sendOnDidReceiveMessage(String message) {
        // Uses viewType as it is when the message arrives, not when the browser was built.
        ExtHostWebviews.postMessage(viewType, message, rpcChannel);
    }

    private void reportWillCreateWebview() {
        Event event = new Event();
        FusionTelemetryMeterService.getInstance(rpcChannel.project).report(FusionTelemetryMeterEvent.WEB_EVENT_WILL_CREATE_WEBVIEW, event);
    }

    private void reportSetHtml() {
        Event event = new Event();
        FusionTelemetryMeterService.getInstance(rpcChannel.project).report(FusionTelemetryMeterEvent.WEB_EVENT_SET_HTML, event);
    }

    private void reportWebviewLoadBegin() {
        Event event = new Event();
        FusionTelemetryMeterService.getInstance(rpcChannel.project).report(FusionTelemetryMeterEvent.WEB_EVENT_LOAD_BEGIN, event);
    }

    /**
     * Code 0 means success; any other code adds error_code and error_text, with a null text sent
     * as "".
     */
    private void reportWebviewLoadEnd(int errorCode, @Nullable String errorText) {
        Event event = new Event();
        if (errorCode != 0) {
            event.getExtraFields().put("error_code", String.valueOf(errorCode));
            event.getExtraFields().put("error_text", errorText == null ? "" : errorText);
        }
        FusionTelemetryMeterService.getInstance(rpcChannel.project).report(FusionTelemetryMeterEvent.WEB_EVENT_LOAD_END, event);
    }

    private void monitorTheme() {
        // The connection is bound to the project, so it is dropped when the project is disposed.
        ApplicationManager.getApplication().getMessageBus().connect(project).subscribe(EditorColorsManager.TOPIC,
                new EditorColorsListener() {
                    @Override
                    public void globalSchemeChange(@Nullable EditorColorsScheme scheme) {
                        // The theme name sent to the extension host is "dark" unless PluginUtils
                        // reports a light theme, then "light".
                        String theme = "dark";
                        if (!PluginUtils.isDarkTheme()) {
                            theme = "light";
                        }
                        resetThemeScript();
                        ExtHostTheming.onColorThemeChange(theme, rpcChannel);
                    }
                });
    }

    private void resetThemeScript() {
        if (browser == null || browser.getCefBrowser() == null) {
            return;
        }
        // Runs the dark or light theme script in the page, based on the current IDE theme.
        if (PluginUtils.isDarkTheme()) {
            browser.getCefBrowser().executeJavaScript(ChatConstant.SCRIPT_DARK_THEME, "", 0);
        } else {
            browser.getCefBrowser().executeJavaScript(ChatConstant.SCRIPT_LIGHT_THEME, "", 0);
        }
    }

    private void initLoadBaseScripts() {
        // Order: platform script, style file, UTF-8 meta, theme, then the bundled CSS.
        browser.getCefBrowser().executeJavaScript(ChatConstant.SCRIPT_PLATFORM, "", 0);
        browser.getCefBrowser().executeJavaScript(ChatConstant.SCRIPT_STYLE_FILE, "", 0);
        browser.getCefBrowser().executeJavaScript(ChatConstant.SCRIPT_META_UTF8, "", 0);
        resetThemeScript();
        injectCssFromFile();
    }

    /**
     * 从资源文件中读取 CSS 内容，并对特殊字符进行转义
     */
    private String readCssFile() {
        // Loaded from the classpath through this class's class loader.
        String cssPath = "webview-static/jetbrains.css";

        try (InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(cssPath)) {
            if (inputStream == null) {
                throw new RuntimeException("CSS file not found: " + cssPath);
            }

            try (Scanner scanner = new Scanner(inputStream, StandardCharsets.UTF_8.name())) {
                // The "\\A" delimiter reads the whole stream as one token; an empty file makes
                // next() throw, which is wrapped in the RuntimeException below.
                String cssContent = scanner.useDelimiter("\\A").next();
                // 关键转义处理
                return cssContent.replace("`", "\\`").replace("$", "\\$");
            }
        } catch (Exception e) {
            throw new RuntimeException("read css file failed", e);
        }
    }

    /**
     * 动态注入样式到浏览器中
     */
    public void injectCssFromFile() {
        // All failures, including a missing or empty CSS file, are printed to stderr and
        // swallowed, so onLoadEnd keeps working.
        try {
            String cssContent = readCssFile();
            // The CSS goes inside a JS template literal; the ` and $ escaping in readCssFile stops
            // it from closing the literal or starting a ${...} substitution. The style element
            // gets the page's window.__webpack_nonce__ as its nonce.
            String script = String.format(
                    "(function() {\n" +
                            "    var style = document.createElement('style');\n" +
                            "    style.type = 'text/css';\n" +
                            "    style.innerHTML = `%s`;\n" + // 保留模板字符串
                            "    style.setAttribute('data-jetbrains', 'true');\n" +
                            "    style.setAttribute('nonce', window.__webpack_nonce__);\n" +
                            "    document.head.appendChild(style);\n" +
                            "})();",
                    cssContent
            );
            browser.getCefBrowser().executeJavaScript(script, "", 0);
        } catch (Exception e) {
            System.err.println("CSS 注入失败: " + e.getMessage());
        }
    }

}
