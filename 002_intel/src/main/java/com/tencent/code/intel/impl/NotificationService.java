/*
 * Shows the plugin's IDE balloon notifications through the "default" notification group, with one
 * public method per kind of message. Each kind keeps its last Notification in its own field. Every
 * method first calls checkAndExpire, which expires that previous notification so at most one of
 * each kind is live, and reloads the group if it is missing. It then builds a new notification
 * with createNotification, attaches actions and calls notify on the project. The version update
 * path hands off to UpdateManager and reacts in a callback that may raise a restart prompt, open
 * settings or toggle the shared status bar loading flag.
 */
package com.tencent.code.intel.impl;

import com.intellij.ide.plugins.PluginManagerMain;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.action.CopilotLoginAction;
import com.tencent.code.intel.action.IgnoreFullLineNFAction;
import com.tencent.code.intel.action.LoginNotificationAction;
import com.tencent.code.intel.action.OpenFullLineSettingAction;
import com.tencent.code.intel.action.OpenUtResultAction;
import com.tencent.code.intel.action.OpenWebLinkAction;
import com.tencent.code.intel.action.PrivacyPolicyAction;
import com.tencent.code.intel.action.ResetPluginStatusAction;
import com.tencent.code.intel.action.RestartAction;
import com.tencent.code.intel.action.UpdateIgnoreAction;
import com.tencent.code.intel.action.commit.AiCommitBadFeedbackAction;
import com.tencent.code.intel.action.commit.AiCommitGoodFeedbackAction;
import com.tencent.code.intel.api.INotificationService;
import com.tencent.code.intel.bean.product.Links;
import com.tencent.code.intel.bean.response.Notification.NewVersionNfResponse;
import com.tencent.code.intel.bean.response.Notification.UpdateFailNfResponse;
import com.tencent.code.intel.common.PluginInfo;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.manager.UpdateManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.util.URLUtils;

import java.lang.reflect.Method;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;

/**
 * Application-level service behind INotificationService; callers reach it through getInstance
 * rather than constructing it, so the per-kind fields below are shared by every project.
 */
public class NotificationService implements INotificationService {

    /**
     * Looked up once when the service is built and may still be null if the group is not
     * registered yet; checkAndExpire retries the lookup before every show and skips the show while
     * it stays null.
     */
    private NotificationGroup notificationGroup =
            NotificationGroupManager.getInstance().getNotificationGroup("default");

    /**
     * Each field holds the most recent notification of one kind and is passed to checkAndExpire
     * before being replaced, which keeps a new message of that kind from stacking beside the old
     * one.
     */
    private Notification loginTips;
    private Notification loggedIn;
    private Notification loggedOut;
    private Notification tokenTimeout;
    private Notification tokenErr;
    private Notification versionUpdate;
    private Notification versionCheckFail;
    private Notification activated;
    private Notification deActivated;
    private Notification oneTips;
    private Notification expiredTips;
    private Notification rebootTips;
    private Notification exportConversation;
    private Notification importConversation;
    private Notification privacyPolicyNotification;
    private Notification realNameAuthNotification;
    private Notification trialQuotaFullNotification;
    private Notification fullLineNotification;
    private Notification loginErrNotification;
    private Notification aiCommitGenerateSuccessNotification;
    private Notification customErrorNotification;
    private Notification initializeFailNotification;
    private Notification utEnvNotification;
    private Notification utResultNotification;

    /**
     * Volatile so the double-checked lookup in getInstance publishes the service reference to
     * other threads only after it is fully assigned.
     */
    private static volatile INotificationService singleton;

    /**
     * Double-checked lazy lookup: the outer null test skips locking once the service is set, and
     * the inner one stops two threads that both saw null from fetching twice. If the lookup
     * throws, the exception is only logged and the current value, possibly null, is returned.
     */
    public static INotificationService getInstance() {
        try {
            if (singleton == null) {
                synchronized (INotificationService.class) {
                    if (singleton == null) {
                        singleton = ApplicationManager.getApplication().getService(INotificationService.class);
                    }
                }
            }
        } catch (Exception e) {
            LogManager.info(INotificationService.class, e.toString());
        }
        return singleton;
    }

    @Override
    public void loginTips(Project project, String tips) {
        // Expires the previous login tip; returns false only when the notification group cannot be
        // resolved, and then nothing new is shown.
        if (!checkAndExpire(loginTips)) {
            return;
        }
        // The login action is fetched from ActionManager by its class name, so it has to be
        // registered under that id for the button to appear.
        loginTips = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, tips, NotificationType.INFORMATION)
                .addAction(ActionManager.getInstance().getAction(CopilotLoginAction.class.getName()));
        loginTips.notify(project);
    }

    @Override
    public void loggedIn(Project project, String text) {
        if (!checkAndExpire(loggedIn)) {
            return;
        }
        loggedIn = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, text, NotificationType.INFORMATION);
        loggedIn.notify(project);
    }

    @Override
    public void loggedOut(Project project) {
        if (!checkAndExpire(loggedOut)) {
            return;
        }
        loggedOut = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, LocaleManager.get("user_logged_out"),
                NotificationType.INFORMATION);
        loggedOut.notify(project);
    }

    @Override
    public void tokenTimeout(Project project) {
        if (!checkAndExpire(tokenTimeout)) {
            return;
        }
        // Warning level, offering the same registered login action so the user can sign in again
        // after the timeout.
        tokenTimeout = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, LocaleManager.get("token_timeout"),
                NotificationType.WARNING)
                .addAction(ActionManager.getInstance().getAction(CopilotLoginAction.class.getName()));
        tokenTimeout.notify(project);
    }

    @Override
    public void tokenErr(Project project) {
        if (!checkAndExpire(tokenErr)) {
            return;
        }
        // Error level with the login action attached; same single-slot replacement as the other
        // token messages.
        tokenErr = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, LocaleManager.get("auth_failed_and_replay"),
                NotificationType.ERROR)
                .addAction(ActionManager.getInstance().getAction(CopilotLoginAction.class.getName()));
        tokenErr.notify(project);
    }

    @Override
    public void versionUpdate(Project project, NewVersionNfResponse.Version versionBean, boolean silence) {
        // Any exception thrown while starting the update or building the notification is logged
        // here and not passed to the caller.
        try {
            // Silent mode starts the update right away without asking; the user hears back only
            // through this callback.
            if (silence) {
                UpdateManager.silenceUpdateForGFCopilot(project, true, versionBean, result -> {
                    if (!result.isSuccess()) {
                        // Among failures only code 10001 produces a visible prompt; every other
                        // failure code is logged and nothing is shown.
                        if (result.getCode() == 10001) {
                            if (!checkAndExpire(versionUpdate)) {
                                return;
                            }
                            versionUpdate = createNotification(notificationGroup, PluginInfo.COPILOT_NAME,
                                    LocaleManager.get("check_update_new_version", versionBean.getDistUrl(),
                                            versionBean.getVersion()), getCompatibleIdeUpdateType())
                                    .setListener(NotificationListener.URL_OPENING_LISTENER);
                            // The expiring action closes the prompt once clicked, and opening the
                            // update settings is handed to a worker thread through ThreadManager.
                            versionUpdate.addAction(NotificationAction.createSimpleExpiring(
                                    LocaleManager.get("update_now"),
                                    () -> ThreadManager.getInstance()
                                            .runThread(() -> UpdateManager.openGFCopilotSettings(project))));
                            versionUpdate.notify(project);
                        } else {
                            LogManager.info(NotificationService.class,
                                    "静默模式下载中忽略:" + result.getCode());
                        }
                    } else {
                        // A successful silent update goes straight to rebootTips, which replaces
                        // any earlier restart prompt.
                        rebootTips(project, LocaleManager.get("has_update_to_reboot", versionBean.getVersion()));
                    }
                });
                return;
            }

            // Non-silent mode asks first: the update starts only when the user presses the action
            // button below.
            if (!checkAndExpire(versionUpdate)) {
                return;
            }
            // The message embeds the download URL and version; URL_OPENING_LISTENER opens
            // hyperlinks in the content in the browser.
            versionUpdate = createNotification(notificationGroup, PluginInfo.COPILOT_NAME,
                    LocaleManager.get("check_update_new_version", versionBean.getDistUrl(), versionBean.getVersion()),
                    getCompatibleIdeUpdateType())
                        .setListener(NotificationListener.URL_OPENING_LISTENER);
            // Clicking shows a wait tip, turns the status bar loading flag on, then runs the
            // update with silence false. The callback turns loading off before branching, so the
            // indicator is cleared on both success and failure.
            versionUpdate.addAction(NotificationAction.createSimpleExpiring(LocaleManager.get("update_now"), () -> {
                // Goes through oneTips, so the later result tip replaces this wait tip instead of
                // stacking on it.
                oneTips(project, LocaleManager.get("wait_update"), true);
                StatusBarService.getInstance().loading(project, true);
                UpdateManager.silenceUpdateForGFCopilot(project, false, versionBean, (result) -> {
                    StatusBarService.getInstance().loading(project, false);
                    if (!result.isSuccess()) {
                        // Code 10001 falls back to the update settings page; any other failure
                        // shows the result's own message as a tip.
                        if (result.getCode() == 10001) {
                            UpdateManager.openGFCopilotSettings(project);
                        } else {
                            oneTips(project, result.getMessage(), true);
                        }
                    } else {
                        oneTips(project, LocaleManager.get("updated_reboot"), true);
                        // Deferred to the UI thread with NON_MODAL so it does not run while a
                        // modal dialog is open; it is called with no project.
                        ApplicationManager.getApplication().invokeLater(() ->
                            PluginManagerMain.notifyPluginsUpdated(null), ModalityState.NON_MODAL);
                    }
                });
            }));
            versionUpdate.notify(project);
        } catch (Exception e) {
            LogManager.info(NotificationService.class, "versionUpdate:Exception == " + e.toString());
        }
    }

    @Override
    public void versionCheckFail(Project project, UpdateFailNfResponse.Reason reasonBean) {
        if (!checkAndExpire(versionCheckFail)) {
            return;
        }
        // reasonBean must be non-null; its reason text is inserted into the localized failure
        // message.
        versionCheckFail = createNotification(notificationGroup, PluginInfo.COPILOT_NAME,
                LocaleManager.get("update_failed_message", reasonBean.getReason()), NotificationType.ERROR);
        versionCheckFail.notify(project);
    }

    @Override
    public void activated(Project project) {
        if (!checkAndExpire(activated)) {
            return;
        }
        activated = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, LocaleManager.get("activated"),
                NotificationType.INFORMATION);
        activated.notify(project);
    }

    @Override
    public void deactivated(Project project) {
        if (!checkAndExpire(deActivated)) {
            return;
        }
        deActivated = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, LocaleManager.get("deactivated"),
                NotificationType.INFORMATION);
        deActivated.notify(project);
    }

    /**
     * General single-slot tip used by many callers, so each call replaces whatever generic tip is
     * showing; isInfo picks INFORMATION, otherwise WARNING.
     */
    @Override
    public void oneTips(Project project, String content, boolean isInfo) {
        if (!checkAndExpire(oneTips)) {
            return;
        }
        oneTips = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, content,
                isInfo ? NotificationType.INFORMATION : NotificationType.WARNING);
        oneTips.notify(project);
    }

    /**
     * expireIn is in seconds; a one-thread scheduler created for this call expires the tip after
     * the delay. For example, expireIn 5 hides it about five seconds after scheduling, and zero or
     * a negative value expires it at once.
     */
    @Override
    public void expiredTips(Project project, String content, int expireIn) {
        if (!checkAndExpire(expiredTips)) {
            return;
        }
        System.out.println(System.currentTimeMillis());
        expiredTips = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, content, NotificationType.INFORMATION);
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        Notification current = expiredTips;
        scheduler.schedule(() -> current.expire(), expireIn, TimeUnit.SECONDS);
        scheduler.shutdown();
        expiredTips.notify(project);
    }

    @Override
    public void rebootTips(Project project, String tips) {
        if (!checkAndExpire(rebootTips)) {
            return;
        }
        // Offers restart now plus an ignore action whose callback only hides the balloon, leaving
        // the notification itself unexpired.
        rebootTips = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, tips, NotificationType.INFORMATION)
                .addAction(new RestartAction(LocaleManager.get("restart_now")));
        rebootTips.addAction(new UpdateIgnoreAction(() -> rebootTips.hideBalloon()));
        rebootTips.notify(project);
    }

    @Override
    public void exportConversation(Project project, String name, boolean isSuccess) {
        if (!checkAndExpire(exportConversation)) {
            return;
        }

        // Success and failure texts both receive the conversation name; failure is shown as a
        // warning.
        String content = isSuccess ? LocaleManager.get("ui.chat.export.notification.success.content", name) :
                LocaleManager.get("ui.chat.export.notification.failed.content", name);
        NotificationType notificationType = isSuccess ? NotificationType.INFORMATION : NotificationType.WARNING;

        exportConversation = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, content, notificationType);
        exportConversation.notify(project);
    }

    @Override
    public void importConversation(Project project, String name, boolean isSuccess) {
        if (!checkAndExpire(importConversation)) {
            return;
        }

        // Success is INFORMATION, failure WARNING, the same split as export.
        String content = isSuccess ? LocaleManager.get("ui.chat.import.notification.success.content", name) :
                LocaleManager.get("ui.chat.import.notification.failed.content");
        NotificationType notificationType = isSuccess ? NotificationType.INFORMATION : NotificationType.WARNING;

        importConversation = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, content, notificationType);
        importConversation.notify(project);
    }

    /**
     * Expires the given notification if it is still live, then makes sure the group is available.
     * The return value reflects only the group, not the notification. The old notification is
     * expired even when the group lookup fails, so in that case the old message disappears and no
     * new one replaces it.
     */
    private boolean checkAndExpire(Notification nf) {
        if (nf != null && !nf.isExpired()) {
            nf.expire();
        }
        if (notificationGroup == null) {
            notificationGroup = NotificationGroupManager.getInstance().getNotificationGroup("default");
        }
        if (notificationGroup == null) {
            LogManager.info(NotificationService.class, "loginTips:notificationGroup == null");
        }
        return notificationGroup != null;
    }

    @Override
    public void showPrivacyPolicy(Project project) {
        // Without product links nothing is shown. Because of the short-circuit, checkAndExpire is
        // not called then, so an earlier privacy notice stays up.
        Links links = ProductService.getInstance().getLinks();
        if (links == null || !checkAndExpire(privacyPolicyNotification)) {
            return;
        }

        String content = LocaleManager.get("privacy.policy.tip", links.getTermsOfService(), links.getPrivacyPolicy());
        privacyPolicyNotification = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, content, NotificationType.INFORMATION);
        // The content carries the terms of service and privacy policy links; this listener opens
        // the clicked link's description with URLUtils.browse and ignores a link whose description
        // is null.
        privacyPolicyNotification.setListener(new NotificationListener.Adapter() {
            @Override
            protected void hyperlinkActivated(@NotNull Notification notification, @NotNull HyperlinkEvent e) {
                String url = e.getDescription();
                if (url != null) {
                    URLUtils.browse(url);
                }
            }
        });
        // Two PrivacyPolicyAction buttons; the boolean tells the action whether the user agreed
        // (true) or rejected (false).
        privacyPolicyNotification.addAction(new PrivacyPolicyAction(project, LocaleManager.get("privacy.policy.agree"), true));
        privacyPolicyNotification.addAction(new PrivacyPolicyAction(project, LocaleManager.get("privacy.policy.reject"), false));
        privacyPolicyNotification.notify(project);
    }

    @Override
    public void showRealNameAuth(Project project) {
        // Links are required because the button opens the real-name authentication URL taken from
        // them.
        Links links = ProductService.getInstance().getLinks();
        if (links == null || !checkAndExpire(realNameAuthNotification)) {
            return;
        }

        String content = LocaleManager.get("real.name.auth.tip");
        realNameAuthNotification = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, content, NotificationType.ERROR);
        realNameAuthNotification.addAction(new OpenWebLinkAction(project, LocaleManager.get("real.name.text"), links.getRealNameAuth()));
        realNameAuthNotification.notify(project);
    }

    @Override
    public void showTrialQuotaFull(Project project) {
        // Shown only when product links are available, although the message itself uses only the
        // localized text.
        Links links = ProductService.getInstance().getLinks();
        if (links == null || !checkAndExpire(trialQuotaFullNotification)) {
            return;
        }

        String content = LocaleManager.get("trial.quota.full.tip");
        trialQuotaFullNotification = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, content, NotificationType.ERROR);
        trialQuotaFullNotification.notify(project);
    }

    @Override
    public void showFullLineCompletion(Project project) {
        if (!checkAndExpire(fullLineNotification)) {
            return;
        }

        String content = LocaleManager.get("ui.notification.full.line.tips");
        fullLineNotification = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, content, NotificationType.INFORMATION);
        // Both buttons hide the balloon through a callback that reads the field, so they act on
        // the notification stored here.
        fullLineNotification.addAction(new IgnoreFullLineNFAction(() -> fullLineNotification.hideBalloon()));
        fullLineNotification.addAction(new OpenFullLineSettingAction(() -> fullLineNotification.hideBalloon()));
        fullLineNotification.notify(project);
    }

    @Override
    public void showLoginErrInfo(Project project, String content, boolean isShowLoginAction) {
        if (!checkAndExpire(loginErrNotification)) {
            return;
        }

        loginErrNotification = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, content, NotificationType.ERROR);
        // The retry-login button is added only when the caller asks for it; otherwise this is a
        // plain error message.
        if (isShowLoginAction) {
            loginErrNotification.addAction(new LoginNotificationAction(project, LocaleManager.get("ui.chat.answer.retry.login")));
        }
        loginErrNotification.notify(project);
    }

    @Override
    public void showAiCommitGenerateSuccess(Project project) {
        if (!checkAndExpire(aiCommitGenerateSuccessNotification)) {
            return;
        }

        aiCommitGenerateSuccessNotification = createNotification(notificationGroup, PluginInfo.COPILOT_NAME,
                LocaleManager.get("commit.message.generate.success"), NotificationType.INFORMATION);
        // Good and bad feedback buttons are attached together to every successful commit-message
        // notification.
        aiCommitGenerateSuccessNotification.addAction(new AiCommitGoodFeedbackAction());
        aiCommitGenerateSuccessNotification.addAction(new AiCommitBadFeedbackAction());
        aiCommitGenerateSuccessNotification.notify(project);
    }

    @Override
    public void showCustomErrorInfo(Project project, String content) {
        if (!checkAndExpire(customErrorNotification)) {
            return;
        }

        customErrorNotification = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, content, NotificationType.ERROR);
        customErrorNotification.notify(project);
    }

    @Override
    public void initializeFail(Project project) {
        if (!checkAndExpire(initializeFailNotification)) {
            return;
        }
        initializeFailNotification = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, LocaleManager.get("ui.init.lsp.error.title"), NotificationType.ERROR);
        // The reset action is looked up by class name in ActionManager and must be registered
        // under that id.
        initializeFailNotification.addAction(ActionManager.getInstance().getAction(ResetPluginStatusAction.class.getName()));
        initializeFailNotification.notify(project);
    }

    /**
     * Builds a notification from the given group using whichever platform factory exists. The
     * three-argument form (title, content, type) is tried first. If it is missing or its call
     * fails, the four-argument form is used with an empty string between title and content. If
     * neither works, it returns null.
     */
    public Notification createNotification(NotificationGroup group, String title, String content,
                                           NotificationType type) {
        // 尝试新版本API
        Method method = null;
        try {
            method = NotificationGroup.class.getMethod("createNotification", String.class, String.class,
                    NotificationType.class);
            return (Notification) method.invoke(group, title, content, type);
        } catch (Exception e) {
            // 尝试旧版本API
            try {
                method = NotificationGroup.class.getMethod("createNotification", String.class, String.class,
                        String.class, NotificationType.class);
                return (Notification) method.invoke(group, title, "", content, type);
            } catch (Exception ex) {
                // 无法找到兼容方法
                return null;
            }
        }
    }

    // 获取IDE_UPDATE类型，如果不存在则返回INFORMATION
    public NotificationType getCompatibleIdeUpdateType() {
        try {
            // Looked up by name so the code runs on platforms without this constant; valueOf
            // throws IllegalArgumentException there and INFORMATION is used instead.
            return NotificationType.valueOf("IDE_UPDATE");
        } catch (IllegalArgumentException e) {
            // 旧版本IDE没有IDE_UPDATE类型
            return NotificationType.INFORMATION;
        }
    }

    @Override
    public void showUtEnvNotification(Project project, String content, String actionBtn, String link) {
        if (!checkAndExpire(utEnvNotification)) {
            return;
        }
        utEnvNotification = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, content, NotificationType.INFORMATION);
        // The button text and the URL it opens both come from the caller.
        utEnvNotification.addAction(new OpenWebLinkAction(project, actionBtn, link));
        utEnvNotification.notify(project);
    }

    @Override
    public void showUtResultNotification(Project project, String content, String actionBtn) {
        if (!checkAndExpire(utResultNotification)) {
            return;
        }
        utResultNotification = createNotification(notificationGroup, PluginInfo.COPILOT_NAME, content, NotificationType.INFORMATION);
        // The caller supplies the button label; OpenUtResultAction decides what it opens.
        utResultNotification.addAction(new OpenUtResultAction(actionBtn));
        utResultNotification.notify(project);
    }
}
