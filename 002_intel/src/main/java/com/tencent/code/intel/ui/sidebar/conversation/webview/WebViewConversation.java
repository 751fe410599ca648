/*
 * Hosts the chat interface as a JCEF web page inside the IDE and bridges it to
 * ConversationManager. init builds a splitter that holds a browser loaded from the plugin's
 * webview/chat.html. addHandle then wires several handlers: JS queries whose callbacks reach
 * MessageHandler or the system browser, a request handler that intercepts navigation, and a load
 * handler. The isLoaded future is completed on the first successful load end, and it gates every
 * outgoing message and the deferred scripts, so nothing is sent to the page before it can receive
 * it. Page events are relayed to the manager, while outgoing beans are serialized with fastjson2
 * and delivered through window.postMessage.
 */
package com.tencent.code.intel.ui.sidebar.conversation.webview;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.project.Project;
import com.intellij.ui.OnePixelSplitter;
import com.intellij.ui.jcef.JBCefApp;
import com.intellij.ui.jcef.JBCefBrowser;
import com.intellij.ui.jcef.JBCefClient;
import com.intellij.ui.jcef.JBCefJSQuery;
import com.intellij.ui.jcef.JCEFHtmlPanel;
import com.tencent.code.intel.api.IComponent;
import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.item.CodeReferencesBean;
import com.tencent.code.intel.bean.product.Links;
import com.tencent.code.intel.common.ChatRole;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.handle.CodeUserInputHandler;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.ConversationManager;
import com.tencent.code.intel.ui.sidebar.conversation.IConversation;
import com.tencent.code.intel.ui.sidebar.conversation.bean.AuthBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.CancelBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.CopyBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.CreateNewSessionBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionDoneBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionFailBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionPartialBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FileRefClickBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FontSizeBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.InsertBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.LogBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.RaffleReplyBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.RatingBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.ReadyBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.ShowErrorBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.ThemeStyleBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.UnitTestBean;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Consumer;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatSummaryNotifier;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.PluginUtils;
import com.tencent.code.intel.util.RegexUtils;
import com.tencent.code.intel.util.URLUtils;
import com.tencent.code.intel.util.UUIDUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JComponent;

import org.apache.http.util.TextUtils;
import org.cef.CefApp;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefContextMenuParams;
import org.cef.callback.CefMenuModel;
import org.cef.handler.CefContextMenuHandlerAdapter;
import org.cef.handler.CefLifeSpanHandlerAdapter;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefRequestHandlerAdapter;
import org.cef.network.CefRequest;

public class WebViewConversation implements IConversation {

    private Project project;
    private ConversationManager conversationManager;
    /**
     * Created in init before the plugin path check, so getComponent always has a panel to return,
     * even when no browser was built.
     */
    private OnePixelSplitter rootPanel;
    private JBCefBrowser browser;
    /**
     * Location of the chat page; onBeforeBrowse compares each navigation against it so the page's
     * own load is allowed through.
     */
    private String htmlPath;

    /**
     * Markers found by substring anywhere in a navigated URL; the real target address comes from
     * ProductService links, not from the URL itself.
     */
    private static final String APPLY_LINK = "gongfeng.copilot.trial.apply";
    private static final String ISSUE_LINK = "gongfeng.copilot.feedback.issue";
    private static final String HELP_LINK = "gongfeng.copilot.help.document";
    /**
     * Prefix of insert-code navigations; one separator character after it is skipped and the rest
     * is read as a URL-encoded JSON array.
     */
    private static final String INSERT_CODE = "command:gongfeng.copilot.chat.insertCode";

    /**
     * Completed at most once; CompletableFuture.complete ignores later calls, so later load ends
     * change nothing. Actions chained after completion run at once on the calling thread.
     */
    private CompletableFuture<Void> isLoaded = new CompletableFuture<>();
    private JBCefJSQuery openLinkQuery;
    private JBCefJSQuery postMessageQuery;
    /**
     * Receives every JSON string the page sends through postMessageQuery, with this conversation
     * as its callback target.
     */
    private MessageHandler messageHandler;

    /**
     * init runs inside the constructor, so the browser and all its handlers exist before the
     * instance is handed out.
     */
    public WebViewConversation(Project project, ConversationManager conversationManager) {
        this.project = project;
        this.conversationManager = conversationManager;
        messageHandler = new MessageHandler(this);
        init();
    }

    @Override
    public void onReady(ReadyBean readyBean) {
        conversationManager.ready(readyBean);
        // The theme is sent after the manager handles readiness; it is delivered only once
        // isLoaded completes.
        sendThemeStyle(new ThemeStyleBean(PluginUtils.isDarkTheme() ? ThemeStyleBean.THEME.DARK : ThemeStyleBean.THEME.LIGHT));
    }

    @Override
    public void onLog(LogBean logBean) {
        conversationManager.log(logBean);
    }

    @Override
    public void onRating(RatingBean ratingBean) {
        conversationManager.rating(ratingBean);
    }

    @Override
    public void onCancel(CancelBean cancelBean) {
        conversationManager.cancel(cancelBean);
    }

    @Override
    public void onFetchChatCompletion(FetchChatCompletionBean fetchChatCompletionBean) {
        // Normalization and dispatch both run inside runUiThreadSave; any exception is logged and
        // the request is dropped without a reply to the page.
        ThreadManager.getInstance().runUiThreadSave(() -> {
            try {
                FetchChatCompletionBean.FetchChatCompletion playLoad = fetchChatCompletionBean.getPayload();
                // Maps a topic to its command, taking the first match, and overwrites the
                // instruction with that command's instruction.
                if (!TextUtils.isEmpty(playLoad.getTopic())) {
                    for (Constant.CHAT_CMD chatCmd : Constant.CHAT_CMD.values()) {
                        if (playLoad.getTopic().equals(chatCmd.getTopic())) {
                            playLoad.setChatCmd(chatCmd);
                            playLoad.setInstruction(chatCmd.getInstruction());
                            break;
                        }
                    }
                }

                // A second pass from instruction to command. After a topic match it re-resolves
                // the command from the instruction just set. For a free-typed instruction equal to
                // some command's instruction, it fills in both the command and the topic.
                if (!TextUtils.isEmpty(playLoad.getInstruction())) {
                    for (Constant.CHAT_CMD chatCmd : Constant.CHAT_CMD.values()) {
                        if (playLoad.getInstruction().equals(chatCmd.getInstruction())) {
                            playLoad.setChatCmd(chatCmd);
                            playLoad.setTopic(chatCmd.getTopic());
                            break;
                        }
                    }
                }

                // When editor code info exists for the resolved command, it replaces the
                // references with a single-element immutable list; otherwise the existing
                // references are kept.
                CodeReferencesBean codeReferencesBean = CopilotEditorUtils.getCodeInfo(project, playLoad.getChatCmd());
                if (codeReferencesBean != null) {
                    playLoad.setReferences(List.of(codeReferencesBean));
                }

                // For the vulnerability command only the last message is checked. A user message
                // whose trimmed text differs from the command title is refused with a localized
                // system reply, and the manager is never called.
                if (playLoad.getChatCmd() == Constant.CHAT_CMD.CHECK_VULNERABILITIES) {
                    if (CollectionUtils.isNotEmpty(playLoad.getMessages())) {
                        ChatMessage chatMessage = playLoad.getMessages().get(playLoad.getMessages().size() - 1);
                        if (ChatRole.USER.toString().equals(chatMessage.getRole())
                                && !TextUtils.isEmpty(chatMessage.getContent())
                                && !chatMessage.getContent().trim().equals(Constant.CHAT_CMD.CHECK_VULNERABILITIES.getTitle())) {
                            sendSystemReply(new RaffleReplyBean(LocaleManager.get("not_support_input")));
                            return;
                        }
                    } // else 从当前代码生成
                } else {
                    // Every other command needs at least one message; an empty or missing list
                    // gets a localized system reply instead of a request.
                    if (CollectionUtils.isEmpty(playLoad.getMessages())) {
                        sendSystemReply(new RaffleReplyBean(LocaleManager.get("no_empty")));
                        return;
                    }
                }

                // The original bean is forwarded; its payload object now carries the resolved
                // command, topic, instruction and references.
                conversationManager.fetchChatCompletion(fetchChatCompletionBean);
            } catch (Exception e) {
                LogManager.warn(WebViewConversation.class, "onFetchChatCompletion:" + e.toString());
            }
        });
    }

    @Override
    public void onFetchChatCompletion(FetchChatCompletionBean fetchChatCompletionBean, Consumer consumer) {

    }

    @Override
    public void onFetchFollowup(FetchChatCompletionBean fetchChatCompletionBean, Consumer consumer) {

    }

    @Override
    public void onSummaryChatCompletion(FetchChatCompletionBean fetchChatCompletionBean, ChatSummaryNotifier notifier) {
    }

    @Override
    public void onFileRefClick(FileRefClickBean fileRefClickBean) {
        conversationManager.fileRefClick(fileRefClickBean);
    }

    @Override
    public void onShowCodePop(InsertBean insertBean) {
        conversationManager.showCodePop(insertBean);
    }

    @Override
    public void onCopy(CopyBean copyBean) {
        conversationManager.copy(copyBean);
    }

    @Override
    public void onUnitTest(UnitTestBean unitTestBean) {
    }

    @Override
    public void sendAuth(AuthBean authBean) {
        // Every send method serializes its bean to JSON and goes through postMessage, so delivery
        // waits until the page has loaded.
        postMessage(JSON.toJSONString(authBean));
    }

    @Override
    public void sendThemeStyle(ThemeStyleBean theme) {
        // The theme is applied by injecting a script rather than posting a message, and it is
        // likewise deferred until load.
        if (theme.getTheme() == ThemeStyleBean.THEME.DARK) {
            executeJavaScript(ChatConstant.SCRIPT_DARK_THEME, true);
        } else {
            executeJavaScript(ChatConstant.SCRIPT_LIGHT_THEME, true);
        }
    }

    @Override
    public void sendFontSize(FontSizeBean fontSizeBean) {
    }

    @Override
    public void sendFetchChatCompletionDone(FetchChatCompletionDoneBean fetchChatCompletionDoneBean) {
        postMessage(JSON.toJSONString(fetchChatCompletionDoneBean));
    }

    @Override
    public void sendFetchChatCompletionFail(FetchChatCompletionFailBean fetchChatCompletionFailBean) {
        postMessage(JSON.toJSONString(fetchChatCompletionFailBean));
    }

    @Override
    public void sendFetchChatCompletionPartial(FetchChatCompletionPartialBean fetchChatCompletionPartialBean) {
        postMessage(JSON.toJSONString(fetchChatCompletionPartialBean));
    }

    @Override
    public void sendSystemReply(RaffleReplyBean raffleReplyBean) {
        postMessage(JSON.toJSONString(raffleReplyBean));
    }

    @Override
    public void sendIntentionAction(String content, Constant.CHAT_CMD chatCmd, String codeActionType) {
        // Replacing the content with the command title means the session's first message matches
        // the title check in onFetchChatCompletion and passes it.
        if (chatCmd == Constant.CHAT_CMD.CHECK_VULNERABILITIES) {
            content = chatCmd.getTitle();
        }

        // Each new session gets a fresh dash-free UUID.
        CreateNewSessionBean createNewSessionBean = new CreateNewSessionBean(content, UUIDUtils.getUUIDWithoutDash(), codeActionType);
        postMessage(JSON.toJSONString(createNewSessionBean));
    }

    @Override
    public void sendIntentionAction(Project project, ChatTriggerData data) {

    }

    @Override
    public void sendUnitTestTree(Object treeObject) {
    }

    @Override
    public void sendShowError(ShowErrorBean showErrorBean) {
        postMessage(JSON.toJSONString(showErrorBean));
    }

    @Override
    public void release() {
        // Nulling the field after dispose keeps a second release call from disposing again.
        if (browser != null) {
            JBCefClient client = browser.getJBCefClient();
            browser.dispose();
            client.dispose();
            browser = null;
        }
    }

    @Override
    public JComponent getComponent(IComponent component) {
        // The callback is chained on isLoaded, so the component is reported only after the page
        // loads, or immediately if it already has.
        if (component != null) {
            isLoaded.thenRun((() -> component.onComponent(rootPanel)));
        }

        rootPanel.setName(LocaleManager.get("chat"));
        return rootPanel;
    }

    /**
     * 初始化界面
     */
    private void init() {
        try {
            // 创建主面板
            rootPanel = new OnePixelSplitter(true, 1f);

            Path pluginDir = PluginUtils.path();
            // Without a plugin directory no browser is created and no handlers are added, so
            // rootPanel stays empty.
            if (pluginDir == null) {
                return;
            }
            String pluginPath = pluginDir.toUri().toString();
            // The path is built from the directory's URI string, so it is a file URI form and not
            // a plain filesystem path.
            htmlPath = new File(pluginPath,"webview" + File.separator + "chat.html").getPath();


            browser = getJCEFHtmlPanel(false, JBCefApp.getInstance().createClient(), htmlPath);

            browser.getJBCefClient().addLifeSpanHandler(new CefLifeSpanHandlerAdapter() {
                @Override
                public void onAfterCreated(CefBrowser browser) {
                    // Registers the custom https scheme handler only after the CEF browser has
                    // been created, for requests to that host name.
                    CefApp.getInstance().registerSchemeHandlerFactory("https", "gongfeng-copilot-jetbrains", new CopilotCefSchemeHandlerFactory());
                }
            }, browser.getCefBrowser());

            // Handlers are attached only after the browser exists, because each one is registered
            // against its CefBrowser.
            rootPanel.setFirstComponent(browser.getComponent());
            addHandle();
        } catch (Exception e) {
            LogManager.warn(WebViewConversation.class, "create failed:" + e.toString());
        }
    }

    /**
     * Picks the constructor by IDE baseline: above 211 the three-argument form with the off-screen
     * flag is used, otherwise the two-argument form. Any reflective failure returns null.
     */
    private JCEFHtmlPanel getJCEFHtmlPanel(boolean isOffScreenRendering, JBCefClient client, String url) {
        Method method = null;
        int buildNumber = ApplicationInfo.getInstance().getBuild().getBaselineVersion();
        Constructor<?> constructor = null;
        try {
            if (buildNumber > 211) {
                constructor = JCEFHtmlPanel.class.getConstructor(boolean.class, JBCefClient.class, String.class);
                return (JCEFHtmlPanel) constructor.newInstance(isOffScreenRendering, client, url);
            } else {
                constructor = JCEFHtmlPanel.class.getConstructor(JBCefClient.class, String.class);
                return (JCEFHtmlPanel) constructor.newInstance(client, url);
            }
        } catch (Exception e) {
            return null;
        }
    }


    private void addHandle() {
        // Its handler opens whatever string it receives in the system browser and returns no
        // response to the page.
        openLinkQuery = createOpenLinkQuery(browser);
        openLinkQuery.addHandler(link -> {
            URLUtils.browse(link);
            return null;
        });

        // Built with the same factory as openLinkQuery. Each incoming JSON message is chained on
        // isLoaded, so messages that arrive before load are held until the page completes.
        postMessageQuery = createOpenLinkQuery(browser);
        postMessageQuery.addHandler(json -> {
            isLoaded.thenRun((() -> messageHandler.handlerMessage(json)));
            return null;
        });

        // Only delegates to the default, so the standard context menu is left unchanged.
        browser.getJBCefClient().addContextMenuHandler(new CefContextMenuHandlerAdapter() {
            @Override
            public void onBeforeContextMenu(
                    CefBrowser browser, CefFrame frame, CefContextMenuParams params, CefMenuModel model) {
                super.onBeforeContextMenu(browser, frame, params, model);
            }
        }, browser.getCefBrowser());
        // In CEF, returning true from onBeforeBrowse cancels the navigation; the super call lets
        // it proceed.
        browser.getJBCefClient().addRequestHandler(new CefRequestHandlerAdapter() {
            @Override
            public boolean onBeforeBrowse(
                    CefBrowser browser, CefFrame frame, CefRequest request, boolean user_gesture, boolean is_redirect) {
                String url = request.getURL();

                if (!TextUtils.isEmpty(url)) {
                    LogManager.info(WebViewConversation.class, "RequestHandler url:" + url);
                    // The chat page itself loads normally; the comparison ignores slash
                    // differences between the two forms of the path.
                    if (RegexUtils.isEqualIgnoreSlash(url, htmlPath)) {
                        return super.onBeforeBrowse(browser, frame, request, user_gesture, is_redirect);
                    }

                    // If links is null, marker URLs skip their branches and fall through to the
                    // insert-code, http and file checks.
                    Links links = ProductService.getInstance().getLinks();

                    if (url.contains(ISSUE_LINK) && links != null) {
                        URLUtils.browse(links.getIssueFeedback());
                    } else if (url.contains(APPLY_LINK) && links != null) {
                        URLUtils.browse(links.getApplyForTrial());
                    } else if (url.contains(HELP_LINK) && links != null) {
                        URLUtils.browse(links.getHelpDocument());
                    } else if (url.contains(INSERT_CODE)) {
                        // INSERT_CODE is 40 characters, so the URL must be at least 42 long. The
                        // substring starts at index 41, which assumes the prefix begins the URL
                        // and is followed by one separator character.
                        if (url.length() > (INSERT_CODE.length() + 1)) {
                            try {
                                String code = url.substring(INSERT_CODE.length() + 1);
                                String decodedStr = URLDecoder.decode(code, StandardCharsets.UTF_8);
                                JSONArray jsonArray = JSON.parseArray(decodedStr);
                                if (jsonArray != null && !jsonArray.isEmpty()) {
                                    // Only the first array element is used, and only when it has a
                                    // content key; that text is inserted through
                                    // CodeUserInputHandler.
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    if (jsonObject.containsKey("content")) {
                                        CodeUserInputHandler.insertGlobal(project, jsonObject.getString("content"));
                                    }
                                }
                            } catch (Exception e) {
                                LogManager.warn(WebViewConversation.class, "insertCode error:" + e.toString());
                            }
                        }
                    } else if (url.toLowerCase().startsWith("http")) {
                        URLUtils.browse(url);
                    } else if (url.toLowerCase().startsWith("file://")) {
                        // local file navigation is blocked
                    } else {
                        // Schemes matched by no branch navigate normally.
                        return super.onBeforeBrowse(browser, frame, request, user_gesture, is_redirect);
                    }

                    // Every handled case, including a blocked file URL or a failed insert, cancels
                    // the navigation.
                    return true;
                }

                return super.onBeforeBrowse(browser, frame, request, user_gesture, is_redirect);
            }
        }, browser.getCefBrowser());

        browser.getJBCefClient().addLoadHandler(new CefLoadHandlerAdapter() {
            @Override
            public void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType) {
                super.onLoadStart(browser, frame, transitionType);
                // Runs on each load start, so the host scripts are re-injected whenever the page
                // reloads.
                WebViewConversation.this.onLoadStart();
            }

            @Override
            public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
                super.onLoadEnd(browser, frame, httpStatusCode);
                LogManager.info(WebViewConversation.class, "onLoadEnd:" + httpStatusCode);
                // Status 0 is accepted alongside 200; any other status leaves isLoaded pending,
                // which keeps every deferred message and script waiting.
                if (httpStatusCode == 0 || httpStatusCode == 200) {
                    isLoaded.complete(null);
                }
            }
        }, browser.getCefBrowser());
    }

    /**
     * Looks up JBCefJSQuery.create reflectively, first with a JBCefBrowserBase parameter and then
     * with a JBCefBrowser parameter. It returns null if the class or both overloads cannot be
     * resolved.
     */
    private JBCefJSQuery createOpenLinkQuery(JBCefBrowser browser) {
        int buildNumber = ApplicationInfo.getInstance().getBuild().getBaselineVersion();
        Class<?> jbcefJSQueryClass;
        try {
            jbcefJSQueryClass = Class.forName("com.intellij.ui.jcef.JBCefJSQuery");
        } catch (Exception e) {
            return null;
        }
        try {
            Method method = jbcefJSQueryClass.getMethod("create", Class.forName("com.intellij.ui.jcef.JBCefBrowserBase"));
            return (JBCefJSQuery)method.invoke(null, browser);
        } catch (Exception e) {
            try {
                Method method = jbcefJSQueryClass.getMethod("create", Class.forName("com.intellij.ui.jcef.JBCefBrowser"));
                return (JBCefJSQuery)method.invoke(null, browser);
            } catch (Exception ex1) {
                return null;
            }
        }
    }


    private void onLoadStart() {
        // The first three scripts run immediately, before the page's own scripts, while the last
        // two wait for load.
        executeJavaScript(ChatConstant.SCRIPT_PROTECT, false);
        executeJavaScript(ChatConstant.SCRIPT_PLATFORM, false);
        executeJavaScript(
                ChatConstant.SCRIPT_HOST_API.replace("[jsonStr]", postMessageQuery.inject("jsonStr")), false);
        executeJavaScript(ChatConstant.SCRIPT_STYLE_FILE, true);
        executeJavaScript(ChatConstant.SCRIPT_META_UTF8, true);
    }


    public void requestFocus() {
        try {
            if (PluginUtils.isMac()) {
            }
        } catch (Exception e) {
            LogManager.warn(WebViewConversation.class, "requestFocus err :" + e.toString());
        }
    }

    /**
     * With isLoadEnd set, the script is deferred until isLoaded completes; otherwise it runs now.
     * In both cases it runs on the UI thread, using the browser's current URL as the script URL
     * and 0 as the start line.
     */
    private void executeJavaScript(String message, boolean isLoadEnd) {
        Runnable action = () -> ThreadManager.getInstance().runUiThreadSave(() ->
                browser.getCefBrowser().executeJavaScript(message, browser.getCefBrowser().getURL(), 0));
        if (isLoadEnd) {
            isLoaded.thenRun(action);
        } else {
            action.run();
        }
    }

    /**
     * The JSON is spliced in raw as an object literal and dispatched to the page's window with
     * target origin '*'. The call is always deferred until load and always runs on the UI thread.
     */
    private void postMessage(String message) {
        isLoaded.thenRun(() ->
                ThreadManager.getInstance().runUiThreadSave(() ->
                browser.getCefBrowser().executeJavaScript("window.postMessage(" + message + ",'*');", browser.getCefBrowser().getURL(), 0))
        );
    }
}
