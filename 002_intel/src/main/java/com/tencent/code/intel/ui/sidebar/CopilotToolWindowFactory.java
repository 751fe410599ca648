/*
 * Builds and drives the plugin's side panel in the IDE. The platform calls init and then
 * createToolWindowContent, which set the title actions and store a ToolWindowTabHelper for the
 * project in a shared static map. Every static helper afterwards looks up that helper to act on
 * the panel's tabs. Most entry points go through openWindowAndHandle, which moves onto the UI
 * thread, can show a hidden window and wait for it, and then hands the project's helper and window
 * to a callback. Completion-history and plugin-status refreshes are debounced through two static
 * futures, so a burst of events collapses into one run 100 ms after the last one.
 */
package com.tencent.code.intel.ui.sidebar;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;
import com.tencent.code.intel.action.dumbware.GFWWorkAction;
import com.tencent.code.intel.action.dumbware.HelpAction;
import com.tencent.code.intel.action.dumbware.IssueAction;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewInteractionRpcRequest;
import com.tencent.code.intel.bean.response.auth.AccountInfo;
import com.tencent.code.intel.callback.ObjectsCallback;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.NotificationService;
import com.tencent.code.intel.manager.CodeReviewManager;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.TencentCloudAuthManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.settings.ApplicationConfigurable;
import com.tencent.code.intel.ui.sidebar.conversation.IConversation;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ChatPagePanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ConversationClient;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatTextarea;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatReloadNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.OpenChatNotifier;
import com.tencent.code.intel.ui.sidebar.login.AccountListPanel;
import com.tencent.code.intel.ui.sidebar.ut.UintTestPanel;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.CompletionUtils;
import com.tencent.code.intel.util.ComponentUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.PluginUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

/**
 * DumbAware lets the platform create and use this tool window while indexing is still running.
 */
public class CopilotToolWindowFactory implements ToolWindowFactory, DumbAware {


    /**
     * Pending debounced completion-history refresh. Each new call cancels it if it has not
     * finished, so only the last event in a burst runs. It is static, so one pending refresh is
     * shared by all projects.
     */
    private static ScheduledFuture<Object> completionFuture = null;
    /**
     * Same debounce as completionFuture, but for plugin status changes. A newer call cancels a
     * pending run that was scheduled for any project.
     */
    private static ScheduledFuture<Object> pluginChangeFuture = null;

    /**
     * Key used to look up the window in ToolWindowManager. getToolWindow returns null when no
     * window is registered under exactly this id, and every caller then does nothing.
     */
    public static final String WINDOW_ID = "com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory";
    /**
     * Holds one helper per project and is filled by createToolWindowContent. The static methods
     * read it from delayed and UI-thread tasks, hence the concurrent map. When a project has no
     * entry, callbacks are skipped.
     */
    public static Map<Project, ToolWindowTabHelper> tabManagerMap = new ConcurrentHashMap<>();

    @Override
    public void init(@NotNull ToolWindow toolWindow) {
        toolWindow.setIcon(SdkIcons.COPILOT_TOOLS_WINDOW);
        toolWindow.setStripeTitle(LocaleManager.get("gf_copilot"));

        List<AnAction> actionList = new ArrayList<>();
        actionList.add(new HelpAction());
        actionList.add(new IssueAction());
        toolWindow.setTitleActions(actionList);

        // In debug builds the debug window is also opened for the window's project.
        if (PluginUtils.isDebug()) {
            CopilotDebugWindow.openWindow(toolWindow.getProject());
        }
    }

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        // Replaces the two title actions set in init with three, adding the work action. This
        // happens only when isGFAuth is true.
        if (ProductService.getInstance().isGFAuth()) {
            List<AnAction> actionList = new ArrayList<>();
            actionList.add(new HelpAction());
            actionList.add(new IssueAction());
            actionList.add(new GFWWorkAction());
            toolWindow.setTitleActions(actionList);
        }

        if (PluginUtils.isDebug()) {
            CopilotDebugWindow.openWindow(project);
        }

        // The helper is registered here. Until this runs, openWindowAndHandle finds no entry and
        // only logs, so calls made before content creation have no effect.
        ToolWindowTabHelper toolWindowTabHelper = new ToolWindowTabHelper(project,toolWindow);
        tabManagerMap.put(project,toolWindowTabHelper);

        // A new listener is added on every call and removed when this project is disposed. Only
        // projectClosing does work: it resets the unit test panel's UI.
        ProjectManager.getInstance().addProjectManagerListener(new ProjectManagerListener() {
            @Override
            public void projectOpened(@NotNull Project project) {
                ProjectManagerListener.super.projectOpened(project);
            }

            @Override
            public void projectClosing(@NotNull Project project) {
                //关闭UI
                UintTestPanel.reset();
            }
        }, project);
    }

    /**
     * Refreshes the completion history panel after a completion and returns at once unless the
     * feedback view feature is on. It passes isFeedback false, so a hidden window is never shown,
     * and the callback also stops when the window is not visible.
     */
    public static void onCompleteChange(Project project){
        boolean isFeedback = ProductService.getInstance().getProductFeatures()!=null && ProductService.getInstance().getProductFeatures().isFeedbackView();
        if(!isFeedback){
            return;
        }

        Runnable runnable = ()->{
            openWindowAndHandle(project,false,(tabManager, toolWindow) -> {
                if(!toolWindow.isVisible()){
                    return;
                }

                if(tabManager.getCodeCompletionHistoryPanel()!=null){
                    // Without a completion response there is no history, so the panel is reset
                    // instead of updated.
                    if(CompletionUtils.getCompletionRpcResponse()==null){//没有补全历史
                        tabManager.getCodeCompletionHistoryPanel().reset();
                    }
                    else{
                        tabManager.getCodeCompletionHistoryPanel().completeChange(false,false,false);
                    }

                }

            });
        };


        // Debounce example: three calls 30 ms apart cancel the first two futures, and only the
        // third runs, 100 ms after it was made. cancel(true) may interrupt a run that has already
        // started.
        if(completionFuture!=null && !completionFuture.isDone()){
            completionFuture.cancel(true);
        }
        completionFuture = ThreadManager.getInstance().executeDelay(100, () -> {
            runnable.run();
            return null;
        });

    }

    /**
     * Same as the four-argument form with isOpenFirst false.
     */
    public static void onPluginStatusChange(Project targetProject, boolean isStatusChange, boolean isLogin){
        onPluginStatusChange(targetProject,isStatusChange,isLogin,false);
    }

    /**
     * Passes a login or status change to the helper of every open project. It is debounced for 100
     * ms like onCompleteChange, and the loop then runs on the UI thread.
     */
    public static void onPluginStatusChange(Project targetProject, boolean isStatusChange, boolean isLogin,boolean isOpenFirst){

        if(pluginChangeFuture!=null && !pluginChangeFuture.isDone()){
            pluginChangeFuture.cancel(true);
        }
        pluginChangeFuture = ThreadManager.getInstance().executeDelay(100, () -> {
            ThreadManager.getInstance().runUiThreadSave(() -> {
                try {
                    for (Project project : CopilotEditorUtils.getOpenedProjects()) {
                        ToolWindow toolWindow = getToolWindow(project);
                        if (toolWindow == null) {
                            continue;
                        }

                        // Open projects that have no registered helper are skipped.
                        ToolWindowTabHelper tabManager = project == null ? null : tabManagerMap.get(project);
                        if (tabManager != null) {
                            tabManager.onPluginStatusChange(project, isStatusChange, isLogin,isOpenFirst);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are caught and logged so they do not escape the UI task. Projects
                    // after the one that failed are not processed.
                    LogManager.warn(CopilotToolWindowFactory.class, "onPluginStatusChange error:" + e);
                }
            });
            return null;
        });


    }

    /**
     * A null project falls back to the first opened project. A disposed project yields null, so
     * callers stop instead of touching its ToolWindowManager.
     */
    public static ToolWindow getToolWindow(Project project){
        if(project==null) {
            project= CopilotEditorUtils.getOpenedProjects()[0];
        }
        if (project == null || project.isDisposed()) {
            return null;
        }
        return ToolWindowManager.getInstance(project).getToolWindow(WINDOW_ID);
    }

    public static void chatIntention(Project project, ChatTriggerData chatTriggerData) {
        // The request is ignored while the current conversation is running, so a new intention
        // never interrupts an answer. Otherwise the window is forced visible because isFeedback is
        // true.
        if(getConversation(project)!=null && getConversation(project).isRunning()){
            //正在运行中直接返回
            return;
        }

        openWindowAndHandle(project, true, (tabManager, toolWindow) -> {
            if (tabManager.haveChatPage()) {
                // The chat tab is found by its localized display name, so the tab title must equal
                // LocaleManager.get("chat").
                Content content = toolWindow.getContentManager().findContent(LocaleManager.get("chat"));
                tabManager.getContentManager().setSelectedContent(content, true);
                tabManager.getConversationManager().handleIntentionAction(project,chatTriggerData);

                project.getMessageBus().
                        syncPublisher(OpenChatNotifier.TOPIC).onOpenChat();
            }
        });
    }

    /**
     * Works as a toggle: a visible window is hidden, while a hidden one is shown through openChat,
     * which also focuses the input.
     */
    public static void toggleChatView(Project project) {
        ThreadManager.getInstance().runUiThreadSave(
                () -> {
                    ToolWindow toolWindow = getToolWindow(project);
                    if (toolWindow == null) {
                        return;
                    }

                    if (toolWindow.isVisible()) {
                        toolWindow.hide();
                    } else {
                        openChat(project);
                    }
                });
    }

    public static void openChat(Project project) {
        openWindowAndHandle(project, true, (toolWindowTabHelper, toolWindow) -> {
            // The chat tab is selected, and then its ChatTextarea is found by searching the
            // ChatPagePanel's component tree and given focus. If no textarea is found, only the
            // selection happens.
            if (toolWindowTabHelper.haveChatPage()) {
                Content content = toolWindow.getContentManager().findContent(LocaleManager.get("chat"));
                toolWindowTabHelper.getContentManager().setSelectedContent(content, true);
                if(content.getComponent() instanceof ChatPagePanel) {
                    ChatPagePanel chatPagePanel = (ChatPagePanel) content.getComponent();
                    ChatTextarea chatTextarea = (ChatTextarea) ComponentUtils.findTargetComponent(chatPagePanel, ChatTextarea.class);
                    if (chatTextarea != null) {
                        IdeFocusManager.getInstance(project).requestFocus(chatTextarea, true);
                    }
                }
            }
        });
    }


    public static void openSetting(Project project) {
        try {
            // Opens the settings dialog on ApplicationConfigurable. A failure is only logged.
            ShowSettingsUtil.getInstance().showSettingsDialog(project, ApplicationConfigurable.class);
        } catch (Exception e) {
            LogManager.warn(CopilotToolWindowFactory.class, "openSetting:" + e);
        }

    }

    public static void openFeedback(Project project, boolean isFeedback, boolean isLike, boolean isOpen) {

        // isFeedback decides whether a hidden window is shown first. The completion supplement tab
        // is selected only when the history panel and its tab both exist.
        openWindowAndHandle(project, isFeedback, (tabManager, toolWindow) -> {
            if (tabManager.getCodeCompletionHistoryPanel() != null) {
                Content content = toolWindow.getContentManager().findContent(LocaleManager.get("code_completion_supplement"));
                if (content != null) {
                    tabManager.getContentManager().setSelectedContent(content, true);
                }
            }
            if (tabManager.getCodeCompletionHistoryPanel() == null) {
                return;
            }
            //没有补全历史
            if (CompletionUtils.getCompletionRpcResponse() == null) {
                tabManager.getCodeCompletionHistoryPanel().reset();
            } else {
                //反馈
                ThreadManager.getInstance().runDelayUiThreadSave(200, () -> {
                    tabManager.getCodeCompletionHistoryPanel().completeChange(true, isLike, isOpen);
                });

            }
        });
    }

    /**
     * Shared entry point. If the window is hidden and isFeedback is true, it shows the window and
     * waits 500 ms before the callback; otherwise the delay is 0, and the callback runs even on a
     * hidden window. Example: with isFeedback false and the window hidden, the callback gets a
     * hidden window, which is why onCompleteChange checks isVisible itself.
     */
    public static void openWindowAndHandle(Project project, boolean isFeedback, ObjectsCallback<ToolWindowTabHelper, ToolWindow> runnable) {
        try {
            ThreadManager.getInstance().runUiThreadSave(() -> {
                ToolWindow toolWindow = getToolWindow(project);
                if (toolWindow == null) {
                    return;
                }

                int delay = 0;
                if (!toolWindow.isVisible()) {
                    if (isFeedback) {
                        delay = 500;
                        toolWindow.show();
                    }
                }

                ThreadManager.getInstance().runDelayUiThreadSave(delay,
                        () -> {
                            // The helper is looked up after the delay, so a helper registered
                            // during the 500 ms wait is still found.
                            ToolWindowTabHelper tabManager = project == null ? null : tabManagerMap.get(project);
                            if (tabManager != null) {
                                runnable.onResult(tabManager, toolWindow);
                            } else {
                                LogManager.info(CopilotToolWindowFactory.class, "openWindowAndHandle:tabManager == null");
                            }
                        });
            });
        } catch (Exception e) {
            LogManager.warn(CopilotToolWindowFactory.class, "openWindowAndHandle:" + e);
        }
    }

    public static IConversation getConversation(Project project) {
        // Returns the project's current conversation, or null when there is no project, no helper
        // or no conversation manager.
        ToolWindowTabHelper tabManager = project == null ? null : tabManagerMap.get(project);
        if (tabManager != null) {
            if (tabManager.getConversationManager() != null) {
                return tabManager.getConversationManager().getConversation();
            }
        }
        return null;
    }

    /**
     * Replaces the panel's tabs with an account picker. If no accounts come back, it shows a login
     * error and returns. The error names the enterprise and user when both are known, and uses a
     * generic auth message otherwise.
     */
    public static void showAccountsSelector(Project project) {
        TencentCloudAuthManager tencentCloudAuthManager = new TencentCloudAuthManager(project);
        tencentCloudAuthManager.setAuthService();
        List<AccountInfo> accounts = tencentCloudAuthManager.getAccounts(true);
        if (CollectionUtils.isEmpty(accounts)) {
            String errorMsg = LocaleManager.get("ui.chat.answer.error.auth");
            String enterpriseName = tencentCloudAuthManager.getCurrAccountInfo().getEnterpriseName();
            String enterpriseUserName = tencentCloudAuthManager.getCurrAccountInfo().getEnterpriseUserName();
            if (!TextUtils.isEmpty(enterpriseName) && !TextUtils.isEmpty(enterpriseUserName)) {
                //账号没开通服务
                errorMsg = String.format(LocaleManager.get("ui.auth.account.enable.info"), enterpriseName, enterpriseUserName);
            }
            NotificationService.getInstance().showLoginErrInfo(project, errorMsg, true);
            return;
        }

        // The current conversation is captured before any UI changes so that, after an account is
        // chosen, the chat header and messages can be reloaded from it.
        Conversation currConversation = ConversationClient.getInstance(project).getCurrConversation();
        openWindowAndHandle(project, true, (helper, toolWindow) -> {
            if (helper == null) {
                return;
            }

            ContentManager contentManager = helper.getContentManager();

            try {
                // Removes every existing tab first, so the picker added below is the only content
                // until an account is chosen.
                contentManager.removeAllContents(true);
                Content registerContent = null;
                // The callback runs when an account is chosen. On the UI thread it tells the
                // helper about a login status change with isOpenFirst true, then publishes header
                // and conversation reload events for the captured conversation, if there is one.
                AccountListPanel accountListPanel = new AccountListPanel(project, accounts, () -> {
                    ThreadManager.getInstance().runUiThread(() -> {
                        if (toolWindow == null) {
                            return;
                        }

                        if (helper != null) {
                            helper.onPluginStatusChange(project, true, true,true);
                        }

                        if (currConversation == null) {
                            return;
                        }

                        project.getMessageBus().
                                syncPublisher(ChatReloadNotifier.TOPIC).
                                reloadHeader(currConversation);

                        project.getMessageBus().
                                syncPublisher(ChatReloadNotifier.TOPIC).
                                reloadFromConversation(currConversation);
                    });
                });
                // The picker tab is created with an empty display name, so lookups by tab title
                // never match it.
                registerContent = PluginUtils.getContentFactory().createContent(accountListPanel, "", false);
                contentManager.addContent(registerContent);

            } catch (Exception ex) {
                LogManager.warn(CopilotToolWindowFactory.class, "invoke wx qr code panel content failed, " + ex);
            }
        });
    }

    /**
     * Opens the code review tab, or refreshes it if it exists. The tab is identified only by its
     * literal display name. The work runs in the activate callback, after the window has been
     * activated.
     */
    public static void createOrUpdateCodeReviewCommentsTab(Project project) {
        String codeReviewTab = "AI评审";
        ToolWindow toolWindow = getToolWindow(project);
        if (toolWindow == null) {
            return;
        }

        toolWindow.activate(() -> {
            ContentManager contentManager = toolWindow.getContentManager();
            Content codeReviewContent = contentManager.findContent(codeReviewTab);
            if (codeReviewContent != null) {
                // An existing tab is refreshed only when its component is a
                // CodeReviewCommentListPanel; otherwise it is just selected.
                JBPanel<?> issuesPanel = (JBPanel<?>) codeReviewContent.getComponent();
                if (issuesPanel instanceof CodeReviewCommentListPanel) {
                    ((CodeReviewCommentListPanel) issuesPanel).updateData(project);
                }
            } else {
                // A new tab is created, and the selection listener is registered only at this
                // point, so each selection of this tab sends one interaction telemetry event.
                CodeReviewCommentListPanel panel = new CodeReviewCommentListPanel(project) ;
                codeReviewContent = ContentFactory.getInstance().createContent(panel, codeReviewTab, false);
                contentManager.addContent(codeReviewContent);

                contentManager.addContentManagerListener(new ContentManagerListener() {
                    @Override
                    public void selectionChanged(@NotNull ContentManagerEvent event) {
                        Content selectedContent = event.getContent();
                        if (selectedContent.getDisplayName().equals(codeReviewTab)) {
                            CodeReviewInteractionRpcRequest codeReviewInteractionRpcRequest = new CodeReviewInteractionRpcRequest(null, "chat-webview-code-review-panel-tab-click", new CodeReviewInteractionRpcRequest.Params());
                            CodeReviewManager.getInstance().gfTelemetryReviewInteraction(codeReviewInteractionRpcRequest);
                        }
                        return;
                    }

                    @Override
                    public void contentRemoved(@NotNull ContentManagerEvent event) {
                        if (codeReviewTab.equals(event.getContent().getDisplayName())) {
                            contentManager.removeContentManagerListener(this);
                        }
                    }
                });
            }

            // In both branches the review tab ends up selected.
            contentManager.setSelectedContent(codeReviewContent);

        });
    }

}
