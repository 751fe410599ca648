/*
 * Hosts an extension webview inside an IDE tool window using an embedded Chromium browser (JCEF),
 * and bridges it to the extension host over an RPC channel. createWebview builds the browser on
 * the event thread and wires focus, drag, navigation and load handlers. It injects JavaScript
 * bridge scripts into the HTML and places the browser in a card panel that switches between
 * placeholder, webview and error cards. Messages from the page arrive through a JS query and are
 * forwarded to the extension host unless they are external-link requests, while postMessage sends
 * messages the other way by running window.postMessage in the page. updateViewType must set a
 * matching view type before createWebview will build anything, and resetWebview disposes the
 * browser, its client and queries so the view can be created again.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.webview;

import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.jcef.JBCefApp;
import com.intellij.ui.jcef.JBCefBrowser;
import com.intellij.ui.jcef.JBCefBrowserBase;
import com.intellij.ui.jcef.JBCefBrowserBuilder;
import com.intellij.ui.jcef.JBCefClient;
import com.intellij.ui.jcef.JBCefJSQuery;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.apibridge.extension.extension.command.ExtHostCommands;
import com.tencent.code.intel.apibridge.extension.extension.editortabs.data.UriComponents;
import com.tencent.code.intel.apibridge.extension.extension.theming.ExtHostTheming;
import com.tencent.code.intel.apibridge.extension.extension.webview.ExtHostWebviews;
import com.tencent.code.intel.apibridge.extension.mainthread.context.MainThreadContext;
import com.tencent.code.intel.apibridge.extension.mainthread.webview.ui.TextBackgroundPanel;
import com.tencent.code.intel.apibridge.report.FusionTelemetryMeterEvent;
import com.tencent.code.intel.apibridge.report.FusionTelemetryMeterService;
import com.tencent.code.intel.apibridge.report.model.Event;
import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;
import com.tencent.code.intel.apibridge.toolwindow.ToolWindowHelper;
import com.tencent.code.intel.apibridge.util.FusionActionUtils;
import com.tencent.code.intel.apibridge.util.UriComponentConverter;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.sidebar.conversation.webview.ChatConstant;
import com.tencent.code.intel.util.PluginUtils;
import com.tencent.code.intel.util.URLUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.apache.http.util.TextUtils;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefDragData;
import org.cef.handler.CefDragHandler;
import org.cef.handler.CefFocusHandler;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefRequestHandlerAdapter;
import org.cef.network.CefRequest;
import org.jetbrains.annotations.Nullable;

/**
 * One instance serves one project and one view type at a time; its browser, queries and pending
 * drag data are all rebuilt by createWebview and torn down by resetWebview.
 */
public class WebviewBrowser {
    /**
     * Set through updateViewType; createWebview refuses any other type, and resetWebview keeps
     * this value so the same view can be recreated.
     */
    public String viewType = "";
    /**
     * Null until the deferred block in createWebview runs, and null again after resetWebview;
     * postMessage, resetThemeScript and triggerWebviewRender check for this before use.
     */
    JBCefBrowser browser;
    private JBCefJSQuery postMessageQuery;
    private JBCefJSQuery clipboardQuery;
    /**
     * Built by injectClipboardScript and kept so initLoadBaseScripts can run it again in the page
     * after every load end.
     */
    private String clipboardBridgeScript;
    private Project project;
    private RPCProtocol rpcChannel;
    private boolean hasResolve = false;
    /**
     * Set in onBeforeBrowse when a navigation is an http(s) link sent to the external browser, and
     * read by both load handlers so the cancelled navigation is not shown or reported as a load
     * error; volatile because the request and load callbacks share it.
     */
    private volatile boolean isBrowserOpen = false;
    /**
     * Source of increasing operation ids, so the highest key in dragOperations is always the most
     * recent drag.
     */
    private final AtomicInteger dragOperationCounter = new AtomicInteger(0);
    private final ConcurrentHashMap<Integer, List<UriComponents>> dragOperations = new ConcurrentHashMap<>();
    private long lastResolveTime = 0L;

    /**
     * Subscribes to theme changes right away, so theme updates reach the extension host even
     * before the browser exists.
     */
    public WebviewBrowser(Project project, RPCProtocol rpcChannel) {
        this.project = project;
        this.rpcChannel = rpcChannel;
        monitorTheme();
    }

    /**
     * Also publishes the view type into the project's main-thread context under the key "view";
     * call this before createWebview, which checks against this value.
     */
    public void updateViewType(String viewType) {
        this.viewType = viewType;
        MainThreadContext.getInstance(project).getContext().put("view", viewType);
    }

    /**
     * Returns at once after scheduling; the browser, handlers and tool window content are built
     * later on the event thread, so the browser field stays null until that runs.
     */
    public void createWebview(String viewType, String htmlContent) throws IOException {
        // A mismatched type is only logged and dropped; no browser is created and nothing is
        // thrown.
        if (!viewType.equals(this.viewType)) {
            LogManager.warn(WebviewBrowser.class, "create viewType:" + viewType + "is not " + this.viewType);
            return;
        }

        // Reported before any browser work is scheduled, so this telemetry event precedes the load
        // begin and load end events.
        reportSetHtml();

        // NON_MODAL lets this run even while a modal dialog is open elsewhere in the IDE.
        ApplicationManager.getApplication().invokeLater(() -> {

            // Must run before createClient, because it changes registry values and system
            // properties that JCEF reads when setting up the browser.
            configureJcefForLegacyVersions();

            JBCefClient client = JBCefApp.getInstance().createClient();
            // Enlarges the client's pool of JS query slots to 10, since this browser creates two
            // queries of its own.
            client.setProperty("JBCefClient.JSQuery.poolSize", 10);
            JBCefBrowserBuilder builder = new JBCefBrowserBuilder();
            builder.setClient(client);
            builder.setCreateImmediately(true);
            // Off-screen rendering is chosen per platform; see getOSRenderingByPlatform.
            builder.setOffScreenRendering(getOSRenderingByPlatform());

            // The dev tools menu item appears only in debug builds.
            builder.setEnableOpenDevToolsMenuItem(PluginUtils.isDebug());
            browser = builder.build();

            // Resets zoom to the default level; this is repeated after loadHTML and on every load
            // end so the page never keeps a stale zoom.
            browser.setZoomLevel(0);

            browser.getJBCefClient().addFocusHandler(new CefFocusHandler() {
                @Override
                public void onGotFocus(CefBrowser cefBrowser) {
                    LogManager.info(WebviewBrowser.class, "CefFocusHandler: onGotFocus");
                    // Gaining focus in the webview first saves unsaved editor documents, then
                    // brings the tool window forward.
                    saveAllDocuments();
                    activateToolWindow();
                }

                @Override
                public void onTakeFocus(CefBrowser cefBrowser, boolean next) {
                    LogManager.info(WebviewBrowser.class, "CefFocusHandler: onTakeFocus, next=" + next);
                }

                @Override
                public boolean onSetFocus(CefBrowser cefBrowser, FocusSource source) {
                    LogManager.info(WebviewBrowser.class, "CefFocusHandler: onSetFocus, source=" + source);
                    // Returning false lets the browser take focus as it normally would.
                    return false;
                }
            }, browser.getCefBrowser());

            browser.getJBCefClient().addDragHandler(new CefDragHandler() {
                @Override
                public boolean onDragEnter(CefBrowser browser, CefDragData dragData, int mask) {
                    LogManager.info(WebviewBrowser.class, "onDragEnter called, isFile: " + dragData.isFile());

                    // Only file drags are collected; other drag data falls through to the return
                    // true at the end, which in CEF cancels the drag.
                    if (dragData.isFile()) {
                        String fragmentText = dragData.getFragmentText();
                        LogManager.info(WebviewBrowser.class, "Dragged files fragmentText: " + fragmentText);

                        List<UriComponents> uriComponentsList = new ArrayList<>();

                        if (!TextUtils.isEmpty(fragmentText)) {
                            String[] fileUrls = fragmentText.split("\\r?\\n");

                            for (String fileUrl : fileUrls) {
                                fileUrl = fileUrl.trim();
                                // Lines that are not file URLs are skipped without a log.
                                if (fileUrl.startsWith("file:")) {
                                    String normalizedUrl = normalizeFileUrl(fileUrl);

                                    LogManager.info(WebviewBrowser.class, "  - Original URL: " + fileUrl);
                                    LogManager.info(WebviewBrowser.class, "  - Normalized URL: " + normalizedUrl);

                                    // Files the IDE's virtual file system cannot resolve are
                                    // logged and left out, so a drag can end with fewer files than
                                    // were dropped.
                                    VirtualFile vFile = VirtualFileManager.getInstance().findFileByUrl(normalizedUrl);
                                    if (vFile != null) {
                                        UriComponents uriComponents = UriComponentConverter.getUriComponents(vFile);
                                        uriComponentsList.add(uriComponents);
                                        LogManager.info(WebviewBrowser.class, "  - Resolved file: " + vFile.getPath());
                                    } else {
                                        LogManager.warn(WebviewBrowser.class, "  - Cannot find VirtualFile for: " + normalizedUrl);
                                    }
                                }
                            }
                        }

                        // Only a drag that resolved at least one file creates an operation; its id
                        // comes from the counter, so the first drag is id 1, the next id 2, and so
                        // on.
                        if (!uriComponentsList.isEmpty()) {
                            int operationId = dragOperationCounter.incrementAndGet();
                            dragOperations.put(operationId, uriComponentsList);
                            LogManager.info(WebviewBrowser.class, "Drag operation created: " + operationId + ", files: " + uriComponentsList.size());
                        } else {
                            LogManager.warn(WebviewBrowser.class, "No valid files resolved from drag data");
                        }

                        // 返回 false 以允许默认行为（触发 addToChat 通知）
                        return false;
                    }

                    return true;
                }
            }, browser.getCefBrowser());

            browser.getJBCefClient().addRequestHandler(new CefRequestHandlerAdapter() {
                @Override
                public boolean onBeforeBrowse(CefBrowser browser, CefFrame frame, CefRequest request, boolean user_gesture, boolean is_redirect) {
                    String url = request.getURL();
                    LogManager.info(WebviewBrowser.class, "onBeforeBrowse url: " + url + ", user_gesture: " + user_gesture);

                    if (!dragOperations.isEmpty() && url.startsWith("file://")) {
                        LogManager.info(WebviewBrowser.class, "process drag file in onBeforeBrowse, url: " + url);
                        return true;
                    }

                    // Cleared on every navigation so the flag reflects only the current request.
                    isBrowserOpen = false;
                    if (!TextUtils.isEmpty(url)) {
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            isBrowserOpen = true;


                            // Invalid http(s) links are not opened; a warning dialog names the URL
                            // and the navigation is still cancelled.
                            if (!URLUtils.isValidUrl(url)) {
                                LogManager.warn(WebviewBrowser.class, "Invalid URL in onBeforeBrowse: " + url);
                                showInvalidUrlDialog(url);
                                return true;
                            }

                            LogManager.info(WebviewBrowser.class, "Opening URL in external browser: " + url);
                            // Valid links open outside the IDE, and returning true keeps the
                            // webview on its current page.
                            URLUtils.browse(url);
                            return true;
                        } else if (url.startsWith("command")) {
                            // URLs starting with "command" are URL-decoded with UTF-8 and run as a
                            // command URI in the project; the navigation itself is cancelled.
                            ExtHostCommands.executeUriCommand(rpcChannel.project, URLDecoder.decode(url, StandardCharsets.UTF_8), null);
                            return true;
                        }
                    }
                    // Every other URL, including the initial loadHTML page, is left to the default
                    // handling.
                    return super.onBeforeBrowse(browser, frame, request, user_gesture, is_redirect);
                }
            }, browser.getCefBrowser());
            browser.getJBCefClient().addLoadHandler(
                    new CefLoadHandlerAdapter() {
                        @Override
                        public void onLoadStart(
                                CefBrowser browser,
                                CefFrame frame,
                                CefRequest.TransitionType transitionType) {
                            super.onLoadStart(browser, frame, transitionType);
                            LogManager.info(WebviewBrowser.class, "onLoadStart");
                            reportWebviewLoadBegin();
                        }

                        @Override
                        public void onLoadEnd(
                                CefBrowser browser,
                                CefFrame frame,
                                int httpStatusCode) {
                            super.onLoadEnd(browser, frame, httpStatusCode);
                            // Bridge scripts, theme and CSS are reapplied on every load end, since
                            // a new document loses what the previous one had.
                            initLoadBaseScripts();
                            LogManager.info(WebviewBrowser.class, "onLoadEnd:" + httpStatusCode);
                            // Status 0 and 200 both count as success; for example 404 is reported
                            // with code 404 and no text, while 200 is reported as code 0.
                            if (httpStatusCode != 0 && httpStatusCode != 200) {
                                reportWebviewLoadEnd(httpStatusCode, null);
                            } else {
                                reportWebviewLoadEnd(0, null);
                            }
                        }

                        @Override
                        public void onLoadError(CefBrowser browser,
                                                CefFrame frame,
                                                ErrorCode errorCode,
                                                String errorText,
                                                String failedUrl) {
                            // 如果要用系统浏览器
                            if (isBrowserOpen) {
                                LogManager.info(WebviewBrowser.class, "return when open browser" + failedUrl);
                                return;
                            }
                            // 如果是拖拽文件，不作为加载错误上报
                            boolean needAddDragFile = !dragOperations.isEmpty() && failedUrl.startsWith("file://");
                            if (needAddDragFile) {
                                LogManager.info(WebviewBrowser.class,
                                        "process drag and drop file, fileUrl:" + failedUrl);
                                return;
                            }
                            // Only errors not caused by an external link or a pending drag reach
                            // telemetry, with the CEF error code and text.
                            super.onLoadError(browser, frame, errorCode, errorText, failedUrl);
                            LogManager.warn(WebviewBrowser.class,
                                    "onLoadError:" + errorCode + ":" + errorText + ":" + failedUrl);
                            reportWebviewLoadEnd(errorCode.getCode(), errorText);
                        }
                    }, browser.getCefBrowser()
            );

            // This query is the page-to-IDE channel; its inject code is placed in the HTML by
            // injectQueryInfo.
            postMessageQuery = createOpenLinkQuery(browser);
            // The first handler that claims the message wins; the paste and drop handlers forward
            // the same message unchanged, so besides logging only external-link messages are kept
            // from the extension host.
            postMessageQuery.addHandler(message -> {
                if (handleExternalLinkMessage(message)) {
                    return null;
                }
                if (handlePasteImageMessage(message)) {
                    return null;
                }
                if (handleDropImageMessage(message)) {
                    return null;
                }
                sendOnDidReceiveMessage(message);
                return null;
            });

            // The clipboard query answers synchronously: whatever readClipboardData returns, a
            // JSON string in every case, becomes the response to the page's request.
            clipboardQuery = JBCefJSQuery.create(browser);
            clipboardQuery.addHandler(request -> {
                LogManager.info(WebviewBrowser.class, "Clipboard query received: " + request);
                String clipboardData = readClipboardData();
                return new JBCefJSQuery.Response(clipboardData);
            });

            // The dark background style goes in first, then the host API and link interceptor,
            // then the clipboard bridge, which needs clipboardQuery to exist already.
            String newHtmlContent = injectQueryInfo(postMessageQuery, ensureDarkBackground(htmlContent));
            newHtmlContent = injectClipboardScript(newHtmlContent);
            browser.loadHTML(newHtmlContent);

            // 再次设置确保生效
            browser.getCefBrowser().setZoomLevel(0);

            // CardLayout shows the first card added, so the placeholder is visible until the
            // second load handler switches to "webview" or "error".
            JPanel cardPanel = new JPanel(new CardLayout());

            // Placeholder 使用IDE背景色
            JPanel placeholder = new JPanel(new BorderLayout());
            // May be null when neither UI key is set; each panel then keeps its default
            // background.
            Color themeBg = getIdeBackgroundColor();
            placeholder.setOpaque(true);
            if (themeBg != null) placeholder.setBackground(themeBg);
            cardPanel.add(placeholder, "placeholder");
            JComponent browserComponent = browser.getComponent();
            // Wrapped so that a component refusing the opacity change does not abort building the
            // view.
            try {
                browserComponent.setOpaque(false);
            } catch (Exception ignored) {
            }
            // A click in the browser component activates the tool window and hands keyboard focus
            // to the browser.
            browserComponent.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    LogManager.info(WebviewBrowser.class, "MouseListener: mousePressed");
                    activateToolWindow();
                    if (browser != null && browser.getCefBrowser() != null) {
                        browser.getCefBrowser().setFocus(true);
                    }
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    LogManager.info(WebviewBrowser.class, "MouseListener: mouseEntered");
                }
            });
            JPanel browserWrapper = new JPanel(new BorderLayout());
            browserWrapper.setOpaque(true);
            if (themeBg != null) browserWrapper.setBackground(themeBg);
            browserWrapper.add(browserComponent, BorderLayout.CENTER);
            cardPanel.add(browserWrapper, "webview");
            TextBackgroundPanel errorPanel = new TextBackgroundPanel(
                    LocaleManager.get("ui.webview.tips")
            );
            errorPanel.setOpaque(true);
            if (themeBg != null) errorPanel.setBackground(themeBg);
            cardPanel.add(errorPanel, "error");
            // A second load handler that drives the card panel and finishes drag-and-drop; it runs
            // alongside the telemetry handler registered above.
            browser.getJBCefClient().addLoadHandler(new CefLoadHandlerAdapter() {
                @Override
                public void onLoadEnd(CefBrowser b, CefFrame frame, int httpStatusCode) {
                    // Card switching touches Swing, so it is run on the UI thread; zoom is reset
                    // again and the component repainted after the switch.
                    ThreadManager.getInstance().runUiThread(() -> {
                        CardLayout cl = (CardLayout) (cardPanel.getLayout());
                        cl.show(cardPanel, "webview");
                        browser.getCefBrowser().setZoomLevel(0);
                        browserComponent.revalidate();
                        browserComponent.repaint();
                    });
                }

                @Override
                public void onLoadError(CefBrowser b, CefFrame frame, ErrorCode errorCode, String errorText, String failedUrl) {
                    // A cancelled external-link navigation is neither a drop nor an error, so the
                    // flag is cleared and the webview card stays as is.
                    if (isBrowserOpen) {
                        isBrowserOpen = false;
                        LogManager.info(WebviewBrowser.class, "return when open browser" + failedUrl);
                        return;
                    }
                    boolean needAddDragFile = !dragOperations.isEmpty() && failedUrl.startsWith("file://");

                    if (needAddDragFile) {
                        Integer latestOperationId = dragOperations.keySet().stream()
                                .max(Integer::compareTo)
                                .orElse(null);

                        if (latestOperationId != null) {
                            // Removing the entry means each drag is sent to the chat at most once.
                            List<UriComponents> files = dragOperations.remove(latestOperationId);
                            if (files != null && !files.isEmpty()) {
                                LogManager.info(WebviewBrowser.class,
                                        "Processing drag operation: " + latestOperationId + ", files: " + files.size());

                                ThreadManager.getInstance().runUiThread(() -> {
                                    String addToChatCommand = FusionActionUtils.getInternalCommandId("codingcopilot.addToChat");
                                    // The add-to-chat command receives an empty list followed by
                                    // the dragged files.
                                    ExtHostCommands.executeCommand(project, addToChatCommand,
                                            List.of(new ArrayList<>(), files),
                                            JSONObject -> {
                                                LogManager.info(WebviewBrowser.class, "Drag operation completed: " + latestOperationId);
                                            });
                                });
                            }
                        }
                    } else {
                        // Any other load error replaces the webview with the error card showing
                        // the localized tip text.
                        ThreadManager.getInstance().runUiThread(() -> {
                            CardLayout cl = (CardLayout) (cardPanel.getLayout());
                            cl.show(cardPanel, "error");
                        });
                    }
                }
            }, browser.getCefBrowser());
            ContentFactory contentFactory = ContentFactory.getInstance();
            // The content cannot be closed by the user; resetWebview removes it instead.
            Content content = contentFactory.createContent(cardPanel, null, false);
            content.setCloseable(false);
            ToolWindow toolWindow = ToolWindowHelper.getToolwindow(project);
            if (toolWindow != null) {
                toolWindow.getContentManager().addContent(content);

                // 延迟 100ms 后触发渲染
                ThreadManager.getInstance().executeDelay(100, () -> {
                    if (toolWindow.isVisible()) {
                        triggerWebviewRender();
                    }
                    return null;
                });
            }
        }, ModalityState.NON_MODAL);
    }

    /**
     * 配置 JCEF：2025.2 之前的 IDE 版本禁用 out-of-process，所有版本禁用 GPU 加速
     */
    private void configureJcefForLegacyVersions() {
        // Builds a "major.minor" string and compares it as text with "2025.2"; for example
        // "2024.3" sorts before it and takes the legacy branch, while "2025.2" itself skips it.
        String ideVersion = ApplicationInfo.getInstance().getMajorVersion() + "." +
                ApplicationInfo.getInstance().getMinorVersion();

        // 2025.2 之前的版本禁用 out-of-process，2025.2 及之后版本跳过
        boolean isOldIdeVersion = ideVersion.compareTo("2025.2") < 0;

        if (isOldIdeVersion) {
            try {
                String key = "ide.browser.jcef.out-of-process.enabled";
                LogManager.info(WebviewBrowser.class, key + " is:" + Registry.is(key));
                // The registry value is changed only when currently on; the system property below
                // is then set to false in both cases.
                if (Registry.is(key)) {
                    Registry.get(key).setValue(false);
                }
                System.setProperty("ide.browser.jcef.out-of-process.enabled", "false");
                LogManager.info(WebviewBrowser.class, "Disabled out-of-process for IDE version: " + ideVersion);
            } catch (Exception e) {
                LogManager.warn(WebviewBrowser.class, "set out-of-process fail:" + e);
            }
        } else {
            LogManager.info(WebviewBrowser.class, "Skipping out-of-process config override for IDE version: " + ideVersion);
        }

        // 全版本通用，禁用GPU加速
        try {
            // Set on every run regardless of IDE version.
            System.setProperty("ide.browser.jcef.gpu.enabled", "false");
            LogManager.info(WebviewBrowser.class, "GPU disabled for all versions");
        } catch (Exception e) {
            LogManager.warn(WebviewBrowser.class, "set gpu.enabled fail:" + e);
        }
    }

    /**
     * Drops all pending drags; the count is logged only when something was cleared.
     */
    private void clearAllDragOperations() {
        int count = dragOperations.size();
        dragOperations.clear();
        if (count > 0) {
            LogManager.info(WebviewBrowser.class, "Cleared " + count + " pending drag operations");
        }
    }

    /**
     * Does nothing before createWebview has built the browser or after resetWebview.
     */
    private void triggerWebviewRender() {
        if (browser == null) return;

        try {
            // 切换焦点以触发重绘
            browser.getCefBrowser().setFocus(false);
            browser.getCefBrowser().setFocus(true);
        } catch (Exception e) {
            LogManager.warn(WebviewBrowser.class, "Error triggering webview render: " + e.getMessage());
        }
    }

    /**
     * Runs on the UI thread and activates the tool window only when it is not already active, so
     * repeated clicks or focus events do not re-activate it.
     */
    private void activateToolWindow() {
        ThreadManager.getInstance().runUiThread(() -> {
            try {
                ToolWindow toolWindow = ToolWindowHelper.getToolwindow(project);
                if (toolWindow != null && !toolWindow.isActive()) {
                    LogManager.info(WebviewBrowser.class, "Activating ToolWindow");
                    toolWindow.activate(null);
                }
            } catch (Exception e) {
                LogManager.warn(WebviewBrowser.class, "Error activating ToolWindow: " + e.getMessage());
            }
        });
    }

    /**
     * Deferred to the application's event queue; the save is skipped when there are no unsaved
     * documents, and failures are only logged.
     */
    private void saveAllDocuments() {
        ApplicationManager.getApplication().invokeLater(() -> {
            try {
                FileDocumentManager documentManager = FileDocumentManager.getInstance();
                if (documentManager.getUnsavedDocuments().length > 0) {
                    LogManager.info(WebviewBrowser.class, "Saving all unsaved documents");
                    documentManager.saveAllDocuments();
                }
            } catch (Exception e) {
                LogManager.warn(WebviewBrowser.class, "Error saving documents: " + e.getMessage());
            }
        });
    }


    /**
     * Runs on the UI thread and under this object's lock, so two resets cannot interleave.
     */
    public void resetWebview() {
        ThreadManager.getInstance().runUiThreadSave(() -> {
            synchronized (this) {
                ToolWindow toolWindow = ToolWindowHelper.getToolwindow(project);
                if (toolWindow != null) {
                    // Removing all contents also removes the card panel, and with it the
                    // placeholder, error and browser components.
                    toolWindow.getContentManager().removeAllContents(true);
                }
                // Resolve state is cleared here together with the browser.
                hasResolve = false;
                lastResolveTime = 0L;

                // Queries are disposed and nulled first so no JS callback reaches a handler while
                // the browser goes away.
                if (postMessageQuery != null) {
                    postMessageQuery.dispose();
                    postMessageQuery = null;
                }

                if (clipboardQuery != null) {
                    clipboardQuery.dispose();
                    clipboardQuery = null;
                }

                // Nulled so initLoadBaseScripts cannot rerun a script bound to a disposed query.
                clipboardBridgeScript = null;

                // The client was created only for this browser in createWebview, so it is disposed
                // with it; the field is then nulled so later calls see there is no browser.
                if (browser != null) {
                    JBCefClient client = browser.getJBCefClient();
                    browser.dispose();
                    client.dispose();
                    browser = null;
                }

                // Pending drags belong to the disposed page and would otherwise be applied to the
                // next one.
                clearAllDragOperations();

                LogManager.info(WebviewBrowser.class, "Webview reset completed, viewType preserved: " + viewType);
            }
        });
    }

    /**
     * The message is inserted as-is into the script, so it must already be a valid JavaScript
     * expression such as a JSON object literal; a string holding {"a":1} becomes
     * window.postMessage({"a":1}, '*');.
     */
    public void postMessage(String message) {
        ThreadManager.getInstance().runUiThreadSave(() -> {
            String script = String.format("window.postMessage(%s, '*');", message);

            // Calls made before the browser exists or after a reset are logged and dropped.
            if (browser == null) {
                LogManager.info(WebviewBrowser.class, "current browser is null, self:" + this);
                return;
            }
            // The script runs in the main frame against the page's current URL.
            browser.getCefBrowser().executeJavaScript(script, browser.getCefBrowser().getURL(), 0);
        });
    }

    private JBCefJSQuery createOpenLinkQuery(JBCefBrowserBase browser) {
        return JBCefJSQuery.create(browser);
    }

    private String injectQueryInfo(JBCefJSQuery query, String htmlContent) {
        // The host API template has its "[jsonStr]" placeholder replaced with the query's inject
        // code, so page script can call into postMessageQuery with a variable named jsonStr.
        String queryHost = ChatConstant.SCRIPT_HOST_API.replace("[jsonStr]", query.inject("jsonStr"));
        List<String> scripts = new ArrayList<>();
        scripts.add(queryHost);
        String result = injectScript(htmlContent, scripts);
        result = injectLinkInterceptorScript(result);
        return result;
    }

    /**
     * Appends the link interceptor just before </body>, or at the very end when the HTML has no
     * </body>.
     */
    private String injectLinkInterceptorScript(String htmlContent) {
        String scriptTag = "<script>" + ChatConstant.SCRIPT_LINK_INTERCEPTOR + "</script>";
        if (htmlContent.contains("</body>")) {
            return htmlContent.replace("</body>", scriptTag + "</body>");
        }
        return htmlContent + scriptTag;
    }

    private String injectClipboardScript(String htmlContent) {
        // The inject code resolves the page's promise with the IDE's response or rejects it with
        // the error message, so the bridge template must provide resolve and reject in scope.
        String queryInjectCode = clipboardQuery.inject(
                "''",
                "function(response) { resolve(response); }",
                "function(errorCode, errorMessage) { reject(new Error(errorMessage)); }"
        );
        // Kept in a field so the same script can run again after each load end.
        clipboardBridgeScript = ChatConstant.SCRIPT_CLIPBOARD_BRIDGE_TEMPLATE.replace("[CLIPBOARD_QUERY_INJECT]", queryInjectCode);

        String scriptTag = "<script>" + clipboardBridgeScript + "</script>";
        if (htmlContent.contains("</body>")) {
            return htmlContent.replace("</body>", scriptTag + "</body>");
        }
        return htmlContent + scriptTag;
    }

    /**
     * Tries image first, then text; an image that cannot be read falls through to the text check
     * before ending as "unsupported".
     */
    private String readClipboardData() {
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable contents = clipboard.getContents(null);

            // No contents yields {"type":"empty"}.
            if (contents == null) {
                LogManager.info(WebviewBrowser.class, "Clipboard is empty");
                return "{\"type\":\"empty\"}";
            }

            if (contents.isDataFlavorSupported(DataFlavor.imageFlavor)) {
                String imageResult = readImageFromClipboard(contents);
                if (imageResult != null) {
                    return imageResult;
                }
            }

            if (contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                String textResult = readTextFromClipboard(contents);
                if (textResult != null) {
                    return textResult;
                }
            }

            LogManager.info(WebviewBrowser.class, "Clipboard contains unsupported data type");
            return "{\"type\":\"unsupported\"}";
        } catch (Exception e) {
            LogManager.warn(WebviewBrowser.class, "Failed to read clipboard: " + e.getMessage());
            // Errors become {"type":"error"} with quotes in the message escaped so the JSON string
            // stays intact.
            return "{\"type\":\"error\",\"message\":\"" + e.getMessage().replace("\"", "\\\"") + "\"}";
        }
    }

    /**
     * Redraws the clipboard image into an ARGB buffer of the same size and encodes it as PNG,
     * returning a JSON object with a base64 data URL, MIME type and the fixed name "image.png", or
     * null on any failure.
     */
    @Nullable
    private String readImageFromClipboard(Transferable contents) {
        try {
            Image image = (Image) contents.getTransferData(DataFlavor.imageFlavor);

            int width = image.getWidth(null);
            int height = image.getHeight(null);
            // Width and height come from the Image with no observer, so the image must already be
            // loaded for these to be valid.
            BufferedImage bufferedImage = UIUtil.createImage(null, width, height, BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D g2d = bufferedImage.createGraphics();
            g2d.drawImage(image, 0, 0, null);
            g2d.dispose();

            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            ImageIO.write(bufferedImage, "png", baos);
            byte[] imageBytes = baos.toByteArray();

            String base64Image = Base64.getEncoder().encodeToString(imageBytes);
            String fileName = "image.png";

            LogManager.info(WebviewBrowser.class, "Clipboard contains image, size: " + imageBytes.length);

            return "{\"type\":\"image\",\"data\":\"data:image/png;base64," + base64Image +
                    "\",\"mimeType\":\"image/png\",\"fileName\":\"" + fileName + "\"}";
        } catch (Exception e) {
            LogManager.warn(WebviewBrowser.class, "Failed to read image from clipboard: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns a JSON object of type "text" with the text escaped for a JSON string, or null when
     * the text is empty or cannot be read so that readClipboardData falls back to "unsupported".
     */
    @Nullable
    private String readTextFromClipboard(Transferable contents) {
        try {
            String text = (String) contents.getTransferData(DataFlavor.stringFlavor);
            if (TextUtils.isEmpty(text)) {
                return null;
            }

            // Backslashes are escaped first; doing it later would double the backslashes added for
            // quotes and newlines, for example a"b must become a\"b, not a\\"b.
            String escapedText = text
                    .replace("\\", "\\\\")
                    .replace("\"", "\\\"")
                    .replace("\n", "\\n")
                    .replace("\r", "\\r")
                    .replace("\t", "\\t");

            LogManager.info(WebviewBrowser.class, "Clipboard contains text, length: " + text.length());

            return "{\"type\":\"text\",\"data\":\"" + escapedText + "\"}";
        } catch (Exception e) {
            LogManager.warn(WebviewBrowser.class, "Failed to read text from clipboard: " + e.getMessage());
            return null;
        }
    }

    /**
     * Each script is "key=value"; an existing <script>key=...</script> tag is rewritten with the
     * new value, otherwise a new tag is added right after <head>. Scripts without "=" are skipped.
     */
    private String injectScript(String content, List<String> injectScripts) {
        for (String script : injectScripts) {
            // The split stops at the first "=", so a value such as a=b=c yields key "a" and value
            // "b=c".
            String[] parts = script.split("=", 2);

            if (parts.length == 2) {
                String key = parts[0];
                String newValue = parts[1];
                String scriptTagPattern = "<script>" + key + "=";
                if (content.contains(scriptTagPattern)) {
                    // Matches the existing tag's value up to the first "<", for example
                    // <script>a=0</script> becomes <script>a=1</script> for the script "a=1".
                    String regex = "<script>" + key + "=[^<]*?</script>";
                    String replacement = "<script>" + key + "=" + newValue + "</script>";
                    content = content.replaceAll(regex, replacement);
                } else {
                    String scriptTag = "\n<script>" + script + "</script>";
                    // If the HTML has no literal <head> tag, nothing is inserted.
                    content = content.replace("<head>", "<head>" + scriptTag);
                }
            }
        }
        return content;
    }


    /**
     * Sends the raw page message to the extension host, tagged with this view's type.
     */
    private void sendOnDidReceiveMessage(String message) {
        ExtHostWebviews.postMessage(viewType, message, rpcChannel);
    }

    /**
     * Pulls the url out of the raw message text rather than parsing it as JSON; returns true when
     * the message was an external-link request that was either opened or rejected, and false so
     * the message is forwarded otherwise or on any exception.
     */
    private boolean handleExternalLinkMessage(String message) {
        try {
            if (message == null || !message.contains("__openExternalLink")) {
                return false;
            }

            int urlStart = message.indexOf("\"url\"");
            if (urlStart == -1) {
                return false;
            }

            int valueStart = message.indexOf("\"", urlStart + 6);
            if (valueStart == -1) {
                return false;
            }

            int valueEnd = message.indexOf("\"", valueStart + 1);
            if (valueEnd == -1) {
                return false;
            }

            String url = message.substring(valueStart + 1, valueEnd);

            LogManager.info(WebviewBrowser.class, "Opening external link: " + url);

            // A rejected URL still counts as handled, so it is never forwarded to the extension
            // host.
            if (!URLUtils.isValidUrl(url)) {
                LogManager.warn(WebviewBrowser.class, "Invalid URL: " + url);
                showInvalidUrlDialog(url);
                return true;
            }

            URLUtils.browse(url);
            return true;
        } catch (Exception e) {
            LogManager.warn(WebviewBrowser.class, "Failed to handle external link message: " + e.getMessage());
            return false;
        }
    }

    /**
     * Messages containing __pasteImage are forwarded unchanged and marked handled; the same holds
     * for __dropImage below.
     */
    private boolean handlePasteImageMessage(String message) {
        try {
            if (message == null || !message.contains("__pasteImage")) {
                return false;
            }

            LogManager.info(WebviewBrowser.class, "Received paste image message");

            sendOnDidReceiveMessage(message);

            return true;
        } catch (Exception e) {
            LogManager.warn(WebviewBrowser.class, "Failed to handle paste image message: " + e.getMessage());
            return false;
        }
    }

    private boolean handleDropImageMessage(String message) {
        try {
            if (message == null || !message.contains("__dropImage")) {
                return false;
            }

            LogManager.info(WebviewBrowser.class, "Received drop image message");

            sendOnDidReceiveMessage(message);

            return true;
        } catch (Exception e) {
            LogManager.warn(WebviewBrowser.class, "Failed to handle drop image message: " + e.getMessage());
            return false;
        }
    }

    /**
     * The dialog is shown on the UI thread, with a localized message that includes the URL.
     */
    private void showInvalidUrlDialog(String url) {
        ThreadManager.getInstance().runUiThread(() -> Messages.showWarningDialog(
                project,
                LocaleManager.get("ui.webview.invalid.url.message", url),
                LocaleManager.get("ui.webview.invalid.url.title")
        ));
    }


    /**
     * Each report method sends an empty event to the project's telemetry service and does nothing
     * when that service is absent.
     */
    private void reportWillCreateWebview() {
        Event event = new Event();

        FusionTelemetryMeterService meterService = FusionTelemetryMeterService.getInstance(rpcChannel.project);
        if (meterService != null) {
            meterService.report(FusionTelemetryMeterEvent.WEB_EVENT_WILL_CREATE_WEBVIEW, event);
        }
    }

    private void reportSetHtml() {
        Event event = new Event();

        FusionTelemetryMeterService meterService = FusionTelemetryMeterService.getInstance(rpcChannel.project);
        if (meterService != null) {
            meterService.report(FusionTelemetryMeterEvent.WEB_EVENT_SET_HTML, event);
        }
    }

    private void reportWebviewLoadBegin() {
        Event event = new Event();

        FusionTelemetryMeterService meterService = FusionTelemetryMeterService.getInstance(rpcChannel.project);
        if (meterService != null) {
            meterService.report(FusionTelemetryMeterEvent.WEB_EVENT_LOAD_BEGIN, event);
        }
    }

    private void reportWebviewLoadEnd(int errorCode, @Nullable String errorText) {
        Event event = new Event();

        // Error details are attached only for nonzero codes, and a null text is stored as an empty
        // string.
        if (errorCode != 0) {
            event.getExtraFields().put("error_code", String.valueOf(errorCode));
            event.getExtraFields().put("error_text", errorText == null ? "" : errorText);
        }

        FusionTelemetryMeterService meterService = FusionTelemetryMeterService.getInstance(rpcChannel.project);
        if (meterService != null) {
            meterService.report(FusionTelemetryMeterEvent.WEB_EVENT_LOAD_END, event);
        }
    }

    /**
     * The connection is tied to the project, so it lasts as long as the project; each editor color
     * scheme change reapplies the page theme and tells the extension host "dark" or "light".
     */
    private void monitorTheme() {
        ApplicationManager.getApplication().getMessageBus().connect(project).subscribe(
                EditorColorsManager.TOPIC, (EditorColorsScheme s) -> {
                    String themeType = "dark";
                    if (!PluginUtils.isDarkTheme()) themeType = "light";

                    resetThemeScript();
                    ExtHostTheming.onColorThemeChange(themeType, rpcChannel);
                }
        );
    }

    /**
     * Safe to call before the browser exists, since theme changes can arrive at any time.
     */
    private void resetThemeScript() {
        if (browser == null) return;
        if (PluginUtils.isDarkTheme()) {
            browser.getCefBrowser().executeJavaScript(ChatConstant.SCRIPT_DARK_THEME, "", 0);
        } else {
            browser.getCefBrowser().executeJavaScript(ChatConstant.SCRIPT_LIGHT_THEME, "", 0);
        }
    }

    /**
     * Only called from the load end callback, when the browser exists; the paste and drop
     * interceptors, the clipboard bridge, theme and CSS are all applied after the document has
     * loaded.
     */
    private void initLoadBaseScripts() {
        browser.getCefBrowser().executeJavaScript(ChatConstant.SCRIPT_PLATFORM, "", 0);
        browser.getCefBrowser().executeJavaScript(ChatConstant.SCRIPT_STYLE_FILE, "", 0);
        browser.getCefBrowser().executeJavaScript(ChatConstant.SCRIPT_META_UTF8, "", 0);
        browser.getCefBrowser().executeJavaScript(ChatConstant.SCRIPT_LINK_INTERCEPTOR, "", 0);
        browser.getCefBrowser().executeJavaScript(ChatConstant.SCRIPT_PASTE_INTERCEPTOR, "", 0);
        browser.getCefBrowser().executeJavaScript(ChatConstant.SCRIPT_DROP_INTERCEPTOR, "", 0);
        // Null before injectClipboardScript has run and after resetWebview.
        if (clipboardBridgeScript != null) {
            browser.getCefBrowser().executeJavaScript(clipboardBridgeScript, "", 0);
        }
        resetThemeScript();
        injectCssFromFile();
    }

    /**
     * Reads the bundled stylesheet as one string; the "\A" delimiter makes the scanner return the
     * whole stream at once.
     */
    private String readCssFile() {
        String cssPath = "webview-static/jetbrains.css";
        try (java.io.InputStream inputStream = getClass().getClassLoader().getResourceAsStream(cssPath)) {
            if (inputStream == null) {
                // A missing resource is thrown and then wrapped by the catch below, so callers see
                // a single "read css file failed" exception.
                throw new RuntimeException("CSS file not found: " + cssPath);
            }
            try (Scanner scanner = new Scanner(inputStream, StandardCharsets.UTF_8.name())) {
                // Backticks and dollar signs are escaped because the CSS is placed inside a
                // JavaScript template literal, where they would end the literal or start a
                // substitution.
                return scanner.useDelimiter("\\A").next()
                        .replace("`", "\\`")
                        .replace("$", "\\$");
            }
        } catch (Exception e) {
            throw new RuntimeException("read css file failed", e);
        }
    }

    public void injectCssFromFile() {
        try {
            String cssContent = readCssFile();

            // The style element is tagged data-jetbrains and given the page's webpack nonce, so a
            // content security policy that requires that nonce accepts it.
            String script = String.format("""
                    (function() {
                        var style = document.createElement('style');
                        style.type = 'text/css';
                        style.innerHTML = `%s`;
                        style.setAttribute('data-jetbrains', 'true');
                        style.setAttribute('nonce', window.__webpack_nonce__);
                        document.head.appendChild(style);
                    })();""", cssContent);

            browser.getCefBrowser().executeJavaScript(script, "", 0);
        } catch (Exception e) {
            // Failures are printed to stderr only; the page stays usable without the stylesheet.
            System.err.println("CSS 注入失败: " + e.getMessage());
        }
    }

    /**
     * Gives the page a dark color scheme and background before any script runs, so the browser
     * does not flash white while loading.
     */
    private String ensureDarkBackground(String htmlContent) {
        String style = "<meta name=\"color-scheme\" content=\"dark\">" +
                "<style>html,body{height:100%;background:#2B2D30;color:#DDD;margin:0;padding:0;}</style>";

        // Null HTML becomes just a head with the style.
        if (htmlContent == null) {
            return "<head>" + style + "</head>";
        }

        // 在 <head> 中插入样式
        if (htmlContent.toLowerCase().contains("<head")) {
            // Inserts the style before the first closing head tag, matched without regard to case.
            return htmlContent.replaceFirst("(?i)</head>", style + "</head>");
        } else {
            // 如果没有 <head>，则添加完整的 head 部分
            return "<head>" + style + "</head>" + htmlContent;
        }
    }

    /**
     * Prefers the editor pane background, then the panel background, and may return null when
     * neither is set; callers check for null.
     */
    private Color getIdeBackgroundColor() {
        try {
            Color c = UIManager.getColor("EditorPane.background");
            if (c == null) {
                c = UIManager.getColor("Panel.background");
            }
            return c;
        } catch (Exception e) {
            // On failure falls back to the same dark color used in ensureDarkBackground, 0x2B2D30.
            return new Color(0x2B, 0x2D, 0x30);
        }
    }

    /**
     * Windows and macOS always render on screen; on Linux the major version string is compared as
     * text, so "2023" and "2024" give off-screen rendering while "2022" does not.
     */
    private boolean getOSRenderingByPlatform() {
        // Windows 和 macOS 不使用离屏渲染
        if (SystemInfo.isMac || SystemInfo.isWindows) {
            return false;
        }

        // Linux 在 2023 及之后版本使用离屏渲染
        String ideVersion = ApplicationInfo.getInstance().getMajorVersion();
        return ideVersion.compareTo("2023") >= 0;

    }

    /**
     * Rebuilds a file URL with exactly three slashes; non-file input, including null, is returned
     * unchanged.
     */
    private String normalizeFileUrl(String fileUrl) {
        if (fileUrl == null || !fileUrl.startsWith("file:")) {
            return fileUrl;
        }

        String path = fileUrl.substring(5);
        while (path.startsWith("/") || path.startsWith("\\")) {
            path = path.substring(1);
        }

        if (SystemInfo.isWindows) {
            path = path.replace("\\", "/");

            if (path.length() >= 2 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':') {
                return "file:///" + path;
            }
        }

        return "file:///" + path;
    }
}
