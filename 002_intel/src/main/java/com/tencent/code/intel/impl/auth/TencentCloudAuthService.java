/*
 * Browser-based sign-in. login gets a state value from AuthHandler, opens the authorization URL
 * and starts checkState, which polls for a token with that state once a second for about two
 * minutes. A token leads to setAuthInfo, which fetches the user profile with retries, stores the
 * id and name in static fields and sends an authentication request to the language server. The
 * request's success callback marks the plugin as logged in, saves the config, refreshes the UI and
 * notifies listeners. The state field links login to the poll, and the status flag stops a poll
 * from calling setAuthInfo again once a run has succeeded.
 */
package com.tencent.code.intel.impl.auth;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.api.IAuthService;
import com.tencent.code.intel.bean.request.Rpc.AuthenticationRpcRequest;
import com.tencent.code.intel.bean.response.Rpc.AuthenticationRpcResponse;
import com.tencent.code.intel.bean.response.auth.AuthResponse;
import com.tencent.code.intel.bean.response.auth.AuthTokenData;
import com.tencent.code.intel.bean.response.auth.AuthUserInfo;
import com.tencent.code.intel.bean.userGuide.UserGuideStepChangeNotifier;
import com.tencent.code.intel.callback.LspCallback;
import com.tencent.code.intel.handle.AuthHandler;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.NotificationService;
import com.tencent.code.intel.impl.StatusBarService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.util.URLUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.util.TextUtils;

/**
 * 腾讯云风格账号认证服务类
 */
public class TencentCloudAuthService implements IAuthService {

    private Project project;

    /**
     * Set by stopCheckState to the outcome of a polling run; a poll tick calls setAuthInfo only
     * while this is false.
     */
    private AtomicBoolean status = new AtomicBoolean(false);

    private AuthHandler authHandler;

    /**
     * Written by login and read by every poll tick, so each login replaces the state the previous
     * poll was using.
     */
    private String state;

    /**
     * Static, so shared by every instance; written by setAuthInfo and null until it first succeeds
     * in fetching user info.
     */
    public static String userId;

    public static String userName;

    /**
     * 试用额度已满
     */
    private final int TRIAL_QUOTA_FULL_CODE = 11202;

    /**
     * 账号未实名认证
     */
    private final int REAL_NAME_UNAUTHORIZED_CODE = 11204;

    /**
     * Attempts made by setAuthInfo to fetch user info; with a one-second sleep after each null
     * result, the wait is at most about five seconds.
     */
    private final int MAX_RETRY_COUNT = 5;

    /**
     * Each instance owns its AuthHandler; project is used for notifications, the RPC request and
     * the message bus.
     */
    public TencentCloudAuthService(Project project) {
        this.authHandler = new AuthHandler();
        this.project = project;
    }

    @Override
    public void login() throws Exception {
        // An empty state or authorization URL ends login quietly, with no browser opened and no
        // polling started.
        state = authHandler.getAuthState();
        if (TextUtils.isEmpty(state)) {
            return;
        }
        String authorizationUrl = authHandler.getAuthorizationUrl(state);
        if (TextUtils.isEmpty(authorizationUrl)) {
            return;
        }
        URLUtils.browse(authorizationUrl);
        // Polling runs on its own executor, so login returns at once and the result arrives
        // asynchronously.
        checkState();
    }

    /**
     * 周期性查询授权状态
     *
     * @return 总是返回 true
     */
    private synchronized boolean checkState() {
        // Each call creates a new two-thread pool, and only stopCheckState shuts it down.
        ScheduledExecutorService schedule = Executors.newScheduledThreadPool(2);
        status.set(false);

        // 2分钟过期，轮询周期一秒一次，循环轮询指定次数后返回未登录状态
        long interval = 1;
        // With a one-second interval this is 120 / 1 = 120 ticks, about two minutes.
        int maxTimes = 120 / (int) interval;
        AtomicLong cur = new AtomicLong();
        // Initial delay 0 and a fixed delay, so each tick starts one second after the previous one
        // ends; slow requests stretch the total beyond two minutes.
        schedule.scheduleWithFixedDelay(() -> {
            // The 121st tick shuts the executor down with a false result, and no later ticks are
            // scheduled.
            if (cur.incrementAndGet() > maxTimes) {
                stopCheckState(false, schedule);
                return;
            }

            AuthResponse<AuthTokenData> authResponse = null;
            try {
                // A null response or an exception skips this tick; polling retries on the next
                // one, and only the exception message is logged.
                authResponse = authHandler.getAuthToken(state);
                if (authResponse == null) {
                    return;
                }
            } catch (Exception e) {
                LogManager.warn(TencentCloudAuthService.class, e.getMessage());
                return;
            }

            // Real-name and trial-quota codes end polling for good, each with its own
            // notification.
            if (authResponse.getCode() == REAL_NAME_UNAUTHORIZED_CODE) {
                NotificationService.getInstance().showRealNameAuth(project);
                stopCheckState(false, schedule);
                return;
            }

            if (authResponse.getCode() == TRIAL_QUOTA_FULL_CODE) {
                NotificationService.getInstance().showTrialQuotaFull(project);
                stopCheckState(false, schedule);
                return;
            }

            // Any other nonzero code, and a zero code without data, leaves polling running.
            if (authResponse.getCode() != 0) {
                return;
            }

            if (authResponse.getData() == null) {
                return;
            }

            if (!status.get()) {
                try {
                    // A true result from setAuthInfo stores true and stops polling, and later
                    // ticks skip this block; an exception stops polling with false.
                    boolean authSuccess = setAuthInfo(authResponse.getData().getToken(), false);
                    stopCheckState(authSuccess, schedule);
                } catch (Exception e) {
                    LogManager.warn(TencentCloudAuthService.class, e.getMessage());
                    stopCheckState(false, schedule);
                }
            }

        }, 0, interval, TimeUnit.SECONDS);
        // Always true; the caller in login ignores it.
        return true;
    }

    /**
     * shutdown lets a tick that is already running finish but schedules no more.
     */
    private void stopCheckState(boolean authResult, ScheduledExecutorService schedule) {
        status.set(authResult);
        schedule.shutdown();
    }

    @Override
    public boolean setAuthInfo(String accessToken, boolean silence) throws Exception {
        // 设置认证信息之前，需要获取用户信息
        AuthUserInfo authUserInfo = null;
        // A null result sleeps one second before the next try, while an exception is logged and
        // retried at once. Example: null, null, profile gives about two seconds of delay.
        for (int i = 0; i < MAX_RETRY_COUNT; i++) {
            try {
                authUserInfo = authHandler.getAuthUserInfo(accessToken);
                if (authUserInfo != null) {
                    break;
                }
                Thread.sleep(1000);
            } catch (Exception e) {
                LogManager.warn(TencentCloudAuthService.class,
                        "can not get user info , retry count: " + i + " , msg: " + e.getMessage());
            }
        }

        // Reached only after all five attempts return null or throw.
        if (authUserInfo == null) {
            throw new Exception("set auth info failed, can not get user info.");
        }

        // The static fields are overwritten before the RPC result is known, so getAccountID
        // reports the new id even if the RPC fails.
        userId = authUserInfo.getId();
        userName = authUserInfo.getUserName();
        AuthenticationRpcRequest authenticationRpcRequest = AuthenticationRpcRequest.getAuthenticationRpcRequest(project,
                userId, authUserInfo.getNickname(), userName, null, accessToken);
        AuthUserInfo finalAuthUserInfo = authUserInfo;
        // Asynchronous: the method returns true before the server replies, so the return value
        // shows only that user info was found.
        LspManager.getLsp().gfAuthentication(authenticationRpcRequest,
                new LspCallback<AuthenticationRpcResponse>() {
            @Override
            public void onSuccess(AuthenticationRpcResponse result) {
                // The nickname, not the user name, goes to onAuthenticated and is saved into the
                // config.
                onAuthenticated(finalAuthUserInfo.getNickname(), accessToken, silence);
                // Called after onAuthenticated, so isOnceLoggedUser there still sees the earlier
                // state and a first login gets the first_logged_in message.
                CopilotSettingsService.getInstance().setUserLogged(userId);
            }

            @Override
            public void onFailed(int code, String msg, Object data, AuthenticationRpcResponse result) {
                // Failure shows a token error and logs it; the login state and saved config are
                // left unchanged.
                NotificationService.getInstance().tokenErr(project);
                LogManager.warn(TencentCloudAuthService.class, String.format(
                        "set authentication rpc response failed, code :%s , msg: %s , result: %s", code, msg, result.toString()));
            }
        });

        return true;
    }

    @Override
    public void refreshToken(String userName, String accessToken, boolean silence) throws Exception {
        setAuthInfo(accessToken, silence);
    }

    /**
     * Sets the login flag, sets chat permission to false when product features are missing, saves
     * the config, and refreshes the status bar and tool window before the notification and
     * listener steps.
     */
    private void onAuthenticated(String userName, String accessToken, boolean silence) {
        GFCopilotService.getInstance().getCopilotLoginState().set(true);
        // 是否有Chat权限
        boolean hasChatPermission = ProductService.getInstance().getProductFeatures() == null ?
                false : ProductService.getInstance().getProductFeatures().isChat();
        GFCopilotService.getInstance().getCopilotChatPermission().set(hasChatPermission);
        LspManager.getInstance().saveConfig(project, userName, accessToken);
        StatusBarService.getInstance().updateState();
        CopilotToolWindowFactory.onPluginStatusChange(null, true, true);

        if (!silence) {
            // Reads the static userId that setAuthInfo set just before the RPC.
            boolean isOnceLoggedUser = CopilotSettingsService.getInstance().isOnceLoggedUser(userId);
            String loggedTip = isOnceLoggedUser ? LocaleManager.get("logged_in") : LocaleManager.get("first_logged_in");
            NotificationService.getInstance().loggedIn(project, loggedTip);
        }

        // syncPublisher delivers onLoginFinished to subscribers on this thread before
        // loadProductConfig runs.
        UserGuideStepChangeNotifier userGuideStepChangeNotifier =
                (UserGuideStepChangeNotifier) project.getMessageBus()
                        .syncPublisher(UserGuideStepChangeNotifier.TOPIC);
        userGuideStepChangeNotifier.onLoginFinished();
        LspManager.getInstance().loadProductConfig(project);
    }

    @Override
    public void logout() {
        LspManager.getInstance().saveConfig(project, null, null);
        GFCopilotService.getInstance().getCopilotLoginState().set(false);
        CopilotToolWindowFactory.onPluginStatusChange(null, true, false);
    }

    @Override
    public String getAccountID() {
        return userId;
    }

    @Override
    public String getAccountName() {
        return userName;
    }
}
