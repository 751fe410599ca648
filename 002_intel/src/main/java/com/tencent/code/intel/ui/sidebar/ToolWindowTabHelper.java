/*
 * Builds and rebuilds the tabs of the assistant tool window from plugin state: gateway host,
 * language server started or alive, validity, login and feature switches. The constructor runs
 * initTab once, which registers a selection listener, shows a loading page and may call
 * onPluginStatusChange. After that, outside callers invoke onPluginStatusChange when state
 * changes. Each call that is not skipped clears every tab, disposes the login panel and releases
 * the conversation manager. It then adds either one placeholder page or the set of logged-in tabs,
 * and the last-seen flags plus isReady decide whether a later call is skipped.
 */
package com.tencent.code.intel.ui.sidebar;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestReportEvents;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestReportRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestShowEntry;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.manager.UnitTestReportManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.ConversationManager;
import com.tencent.code.intel.ui.sidebar.login.LoginPanel;
import com.tencent.code.intel.ui.sidebar.ut.UintTestPanel;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.CopilotUIUtils;
import com.tencent.code.intel.util.PluginUtils;
import com.tencent.code.intel.util.URLUtils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.VerticalLayout;
import org.jetbrains.annotations.NotNull;

public class ToolWindowTabHelper {

    /**
     * Created only on a rebuild that finds the user logged in with chat permission, and replaced
     * by a new instance on each such rebuild; haveChatPage requires it to be non-null.
     */
    private ConversationManager conversationManager;
    /**
     * Created once in initTab and reused; it is added as a tab only when the feedback-view feature
     * is on, and the selection listener tells it whether that tab is selected.
     */
    private CodeCompletionHistoryPanel codeCompletionHistoryPanel;

    /**
     * Padding in pixels under a fixed top of 60: the gateway page uses it as is (5) on the left,
     * bottom and right, and the error page doubles it (10).
     */
    private static final int TEXT_AREA_GAP = 5;

    /**
     * Error page built once and wrapped in a new Content on every rebuild that finds the plugin
     * state invalid.
     */
    private JPanel tipsPanel;

    /**
     * Gateway page built once; on a gateway host it is the only tab, both at startup and on every
     * rebuild.
     */
    private JPanel gatewayErrorPanel;

    /**
     * Non-null only after a logged-out rebuild; the next rebuild that is not skipped disposes it.
     */
    private LoginPanel loginPanel;

    protected Project project;

    private ToolWindow toolWindow;

    private ContentManager contentManager;

    /**
     * This and the next two flags hold the validity, chat selection and login state of the last
     * call that was not skipped, and are compared against each new call.
     */
    private boolean lastValid;

    private boolean lastSelectChat;

    private boolean lastLoginStatus;

    /**
     * Set to true only after a chat tab is requested, and nothing here resets it, so until then
     * every call rebuilds regardless of the last-seen flags.
     */
    private boolean isReady; // CONVERSATION 是否可用

    public ToolWindowTabHelper(@NotNull Project project, ToolWindow toolWindow) {
        this.project = project;
        this.toolWindow = toolWindow;
        // contentManager must be assigned before initTab, which adds the listener and the first
        // content through it.
        this.contentManager = toolWindow.getContentManager();

        this.initTab();
    }


    private void initTab() {

        // gateway 错误页面
        this.gatewayErrorPanel = getGatewayErrorPanel();
        // lsp 通信错误页面
        this.tipsPanel = getErrorPanel();

        // 代码补全页面
        this.codeCompletionHistoryPanel = new CodeCompletionHistoryPanel(project);
        this.codeCompletionHistoryPanel.setBackground(ColorUtils.getBackgroundColor());
        // Registered before any content exists, so it receives selection changes for every tab
        // added later, including those caused by rebuilds.
        contentManager.addContentManagerListener(new ContentManagerListener() {
            public void selectionChanged(@NotNull ContentManagerEvent event) {
                // Matches by localized display name, so this key must stay equal to the one used
                // for the completion tab's title in onPluginStatusChange.
                boolean isSelectCompletion = LocaleManager.get("code_completion_supplement").equals(event.getContent().getDisplayName());
                codeCompletionHistoryPanel.setSelected(isSelectCompletion);
                if (isSelectCompletion) {
                    CopilotToolWindowFactory.onCompleteChange(project);
                }

                // 上报单测界面展示
                String displayName = ProductService.getInstance().isWolf() ? LocaleManager.get("unit_test") + "(wolf)" : LocaleManager.get("unit_test");
                // The name is built the same way as when the unit-test tab is added; the
                // isSelected check ignores the event for the tab losing selection, so the show
                // report goes out only when that tab becomes selected.
                if (event.getContent().isSelected() && displayName.equals(event.getContent().getDisplayName())) {
                   // The request is built inside the supplier, and its entry parameter always
                   // marks the display as coming from the OTHER entry.
                   UnitTestReportManager.report(() -> {
                       HashMap<String, String> params = new HashMap<>();
                       params.put("entry", UnitTestShowEntry.OTHER.toString());
                       return UnitTestReportRpcRequest.buildRequest(new UnitTestReportRpcRequest.Params(UnitTestReportEvents.GF_COPILOT_UNIT_TEST_SHOW, params), project, LspMethods.GFUnitTestReport);
                   });
                }

            }
        });

        // On a gateway host only the gateway page is shown, and the status check below never runs
        // from here.
        if (PluginUtils.isGatewayHost()) {
            contentManager.addContent(PluginUtils.getContentFactory().createContent(gatewayErrorPanel, "", false));
            return;
        }

        // 初始化状态 loading
        contentManager.addContent(PluginUtils.getContentFactory().createContent(new LoadingPanel(project), "", false));
        // With product config disabled the loading page stays until a caller invokes
        // onPluginStatusChange. Otherwise current liveness is passed as validity, with no chat
        // selection and no force; the call is not skipped because isReady starts false.
        if (ProductService.getInstance().isProductConfigEnable()) {
            onPluginStatusChange(project, LspManager.getLsp().isLanguageServerAlive(), false, false);
        }

    }


    /**
     * Builds the gateway page: icon, bold 20pt title, centred tips text, and a row holding a
     * reference label and a help link.
     */
    private JBPanel<?> getGatewayErrorPanel() {
        JBPanel<?> totalPanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        totalPanel.setLayout(new BoxLayout(totalPanel, BoxLayout.PAGE_AXIS));
        totalPanel.setAlignmentX(Component.CENTER_ALIGNMENT);

        JBPanel<?> errorContent = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        errorContent.setBorder(JBUI.Borders.empty(60, TEXT_AREA_GAP, TEXT_AREA_GAP, TEXT_AREA_GAP));
        errorContent.setLayout(new VerticalLayout());

        errorContent.add(new JBLabel(SdkIcons.COPILOT_LOADING_TITLE));
        errorContent.add(Box.createVerticalStrut(10));

        JBLabel titleLb = new JBLabel(LocaleManager.get("ui.init.login.gateway_host_no_allow_title"));
        titleLb.setHorizontalAlignment(SwingConstants.CENTER);
        Font font = titleLb.getFont();
        font = font.deriveFont(Font.BOLD, 20f);
        titleLb.setFont(font);
        errorContent.add(titleLb);
        errorContent.add(Box.createVerticalStrut(10));

        JTextPane tipsContentLb = CopilotUIUtils.createCenterTextPane();
        tipsContentLb.setText(LocaleManager.get("ui.init.login.gateway_host_no_allow_tips"));
        errorContent.add(tipsContentLb);

        // The link gets no listener of its own; clicks are handled by the mouse listener added
        // below, which opens the help page in the browser.
        LinkLabel<String> reSendText = new LinkLabel<>(LocaleManager.get("help_document"), null);
        reSendText.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                URLUtils.browse("https://help.example/solutions/copilot.html#jetbrains-gateway-%E5%AE%89%E8%A3%85");
            }
        });
        JBPanel<?> centerPanel = new JBPanel<>(new FlowLayout(FlowLayout.CENTER)).withBackground(ColorUtils.getBackgroundColor());
        centerPanel.add(new JBLabel(LocaleManager.get("ui.init.login.gateway_host_reference")));
        centerPanel.add(reSendText);
        errorContent.add(centerPanel);

        totalPanel.add(errorContent);

        return totalPanel;
    }

    /**
     * Builds the page shown when the plugin state is invalid: icon, title, tips, a reload button
     * and a restart link.
     */
    private JBPanel<?> getErrorPanel() {
        JBPanel<?> totalPanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        totalPanel.setLayout(new BoxLayout(totalPanel, BoxLayout.PAGE_AXIS));
        totalPanel.setAlignmentX(Component.CENTER_ALIGNMENT);

        JBPanel<?> errorContent = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        errorContent.setBorder(JBUI.Borders.empty(60, TEXT_AREA_GAP * 2, TEXT_AREA_GAP * 2, TEXT_AREA_GAP * 2));
        errorContent.setLayout(new VerticalLayout());

        errorContent.add(new JBLabel(SdkIcons.COPILOT_LOADING_TITLE));
        errorContent.add(Box.createVerticalStrut(10));

        JBLabel titleLb = new JBLabel(LocaleManager.get("ui.init.lsp.error.title"));
        titleLb.setForeground(ColorUtils.getWhiteBlackColor());
        titleLb.setHorizontalAlignment(SwingConstants.CENTER);
        Font font = titleLb.getFont();
        font = font.deriveFont(Font.BOLD, 20f);
        titleLb.setFont(font);
        errorContent.add(titleLb);

        errorContent.add(Box.createVerticalStrut(10));

        JTextPane tipsLb = CopilotUIUtils.createCenterTextPane();
        tipsLb.setText(LocaleManager.get("ui.init.lsp.error.tips"));
        errorContent.add(tipsLb);

        errorContent.add(Box.createVerticalStrut(15));
        JButton refreshBt = new JButton(LocaleManager.get("reload"));
        refreshBt.setBackground(ColorUtils.getBackgroundColor());
        refreshBt.setForeground(ColorUtils.getTextColor());
        // Reload starts the language server again for this project with true and then resets the
        // restart count kept by LspManager.
        refreshBt.addActionListener(it -> {
            LspManager.getLsp().startupLanguageServer(project, true);
            LspManager.getInstance().resetLspRestartCount();
        });
        errorContent.add(refreshBt);
        errorContent.add(Box.createVerticalStrut(10));

        JBLabel rebootLb = new JBLabel(LocaleManager.get("ui.init.lsp.error.reboot"));
        rebootLb.setForeground(ColorUtils.getLink());
        rebootLb.setHorizontalAlignment(SwingConstants.CENTER);
        rebootLb.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Restarts the whole IDE application, not only the language server.
                ApplicationManager.getApplication().restart();
            }
        });
        errorContent.add(rebootLb);

        totalPanel.add(errorContent);

        return totalPanel;
    }

    /**
     * Checks run in a fixed order, and the first one that fails shows a single page and returns.
     * Example: with valid=true but the server not alive, only the loading page appears. With
     * valid=false and the server started, only the tips tab titled by the "tip" key appears. The
     * gateway check comes first, so a gateway host never reaches the server checks.
     */
    public void onPluginStatusChange(Project project, boolean valid, boolean selectChat, boolean isForce) {
        LogManager.warn(ToolWindowTabHelper.class, "********** onPluginStatusChange " + valid + "/" + selectChat + "/" + isForce + " " + Thread.currentThread().getName());
        // 判断是否更新 valid 未改变且 tab 没有更新则不触发
        if (!(isForce || valid != lastValid || lastSelectChat != selectChat || lastLoginStatus != GFCopilotService.getInstance().getCopilotLoginState().get() || !isReady)) {
            return;
        }
        // The flags are stored before the early returns below, so a rebuild that shows only a
        // placeholder still records them.
        lastValid = valid;
        lastSelectChat = selectChat;
        lastLoginStatus =  GFCopilotService.getInstance().getCopilotLoginState().get();
        // Passing true disposes the removed contents; the panels kept in fields are wrapped again
        // in new contents below.
        contentManager.removeAllContents(true);
        if (loginPanel != null){
            loginPanel.dispose();
        }
        if (conversationManager != null){
            conversationManager.release();
        }

        // gateway 模式
        if (PluginUtils.isGatewayHost()) {
            contentManager.addContent(PluginUtils.getContentFactory().createContent(gatewayErrorPanel, "", false));
            return;
        }

        // lsp 还没有启动
        if (!LspService.getInstance().isLanguageServerStarted()) {
            contentManager.addContent(PluginUtils.getContentFactory().createContent(new LoadingPanel(project), "", false));
            return;
        }
        // 插件状态无效，显示错误提示页
        if (!valid) {
            contentManager.addContent(PluginUtils.getContentFactory().createContent(tipsPanel, LocaleManager.get("tip"), false));
            return;
        }
        // lsp 启动后，才能启动对话功能
        if (!LspService.getInstance().isLanguageServerAlive()) {
            contentManager.addContent(PluginUtils.getContentFactory().createContent(new LoadingPanel(project), "", false));
            return;
        }
        // 已登录
        if (GFCopilotService.getInstance().getCopilotLoginState().get()) {
            // 可对话
            boolean hasChat = GFCopilotService.getInstance().getCopilotChatPermission().get();
            if (hasChat) {
                if (conversationManager != null) {
                    conversationManager.release();
                    conversationManager = null;
                }
                // getComponent hands over the component through a callback, so the chat tab is
                // added only when that callback runs; index 0 keeps it as the first tab.
                conversationManager = new ConversationManager(project);
                conversationManager.getComponent(component -> {
                    Content chatContent = PluginUtils.getContentFactory().createContent(component, LocaleManager.get("chat"), false);
                    contentManager.addContent(chatContent, 0);
                    // Selecting waits 10 units of the ThreadManager delay and happens only if
                    // selectChat was asked and the tool window is visible.
                    ThreadManager.getInstance().runDelayUiThreadSave(10, () -> {
                        // 延迟切换到对话页
                        if (selectChat && toolWindow.isVisible()) {
                            contentManager.setSelectedContent(chatContent, true);
                        }
                    });
                });
                // Set as soon as the component is requested, before the callback has necessarily
                // added the chat tab.
                isReady = true;
            }
            // 反馈列表功能（FEEDBACK_VIEW）
            boolean hasFeedbackView = ProductService.getInstance().getProductFeatures() != null && ProductService.getInstance().getProductFeatures().isFeedbackView();
            if (hasFeedbackView) {
                contentManager.addContent(PluginUtils.getContentFactory().createContent(codeCompletionHistoryPanel, LocaleManager.get("code_completion_supplement"), false));
            }

            // 是否可单测生成的 开关
            if (ProductService.getInstance().isUnitTestGenerateEnabled()) {
                // Must match the name built in the selection listener, or the show report for this
                // tab is never sent.
                String displayName = ProductService.getInstance().isWolf() ? LocaleManager.get("unit_test") + "(wolf)" : LocaleManager.get("unit_test");
                contentManager.addContent(PluginUtils.getContentFactory().createContent(UintTestPanel.getInstance().getContainerPanel(), displayName, false));
            }

        } else {
            // Logged out: only the login page is shown, with no chat, completion or unit-test
            // tabs.
            loginPanel = new LoginPanel(project);
            contentManager.addContent(PluginUtils.getContentFactory().createContent(loginPanel, "", false));
        }
    }

    /**
     * True only when a conversation manager exists and a tab with the localized chat name is
     * present; the tab is missing until the component callback has run.
     */
    public boolean haveChatPage() {
        if (conversationManager != null) {
            return contentManager.findContent(LocaleManager.get("chat")) != null;
        }
        return false;
    }

    public CodeCompletionHistoryPanel getCodeCompletionHistoryPanel() {
        return codeCompletionHistoryPanel;
    }

    public JPanel getTipsPanel() {
        return tipsPanel;
    }

    public LoginPanel getLoginPanel() {
        return loginPanel;
    }

    public Project getProject() {
        return project;
    }

    public ToolWindow getToolWindow() {
        return toolWindow;
    }

    public ContentManager getContentManager() {
        return contentManager;
    }

    public boolean isLastValid() {
        return lastValid;
    }

    public boolean isLastSelectChat() {
        return lastSelectChat;
    }

    public boolean isLastLoginStatus() {
        return lastLoginStatus;
    }

    public boolean isReady() {
        return isReady;
    }

    public ConversationManager getConversationManager() {
        return conversationManager;
    }
}
