/*
 * Runs a QR-code device login and then signs the chosen account in to the language server.
 * getQrcode registers a device, fetches the QR image and starts checkLoginStatus, which polls
 * authHandler.postToken once a second on its own thread; handleTokenStatus reacts to each response
 * code. On success it loads the plugin-enabled accounts and either logs a single personal account
 * in through loginTo or hands the list to the callback. loginTo and refreshToken end in
 * storeUserInfo, whose asynchronous gfAuthentication callback runs onAuthenticated to update
 * plugin state. The token, current account, account list, userId and root telemetry span are
 * static, so every instance shares them.
 */
package com.tencent.code.intel.impl.auth;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.Content;
import com.tencent.code.intel.api.IAuthService;
import com.tencent.code.intel.bean.request.Rpc.AuthenticationRpcRequest;
import com.tencent.code.intel.bean.response.Rpc.AuthenticationRpcResponse;
import com.tencent.code.intel.bean.response.auth.AccountInfo;
import com.tencent.code.intel.bean.response.auth.AccountsData;
import com.tencent.code.intel.bean.response.auth.AuthResponse;
import com.tencent.code.intel.bean.response.auth.DeviceAuth;
import com.tencent.code.intel.bean.response.auth.TokenInfo;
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
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.telemetry.TelemetryService;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.ToolWindowTabHelper;
import com.tencent.code.intel.ui.sidebar.login.LoginPanel;
import com.tencent.code.intel.ui.sidebar.login.WXQRCodePanel;
import com.tencent.code.intel.util.CollectionUtils;

import io.opentelemetry.api.trace.Span;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.http.util.TextUtils;

/**
 * 腾讯云微信扫码登录
 */
public class TencentCloudWeChatService implements IAuthService {

    /**
     * Used for tool-window lookup, notifications, the message bus and the saved language-server
     * config.
     */
    private Project project;
    private AuthHandler authHandler;
    /**
     * Set by getQrcode before polling starts and read on every poll tick, so checkLoginStatus
     * needs getQrcode to have run first.
     */
    private String deviceCode;
    /**
     * Static and public, so all instances share one value; refreshToken and storeUserInfo set it,
     * and getAccountID returns it (null before any login).
     */
    public static String userId;
    /**
     * The active poller, or null when none runs; handleTokenStatus checks it to drop responses
     * that arrive after polling has stopped.
     */
    private ScheduledExecutorService schedule;
    private final int CODE_SUCCESS = 0;

    /**
     * In handleTokenStatus this code, like 11214, keeps polling; in loginTo it makes the call
     * throw.
     */
    private final int CODE_ERROR_11213 = 11213;

    private final int CODE_ERROR_11214 = 11214;

    /**
     * In handleTokenStatus this code switches the QR panel to its scanned state while polling
     * continues.
     */
    private final int CODE_ERROR_11215 = 11215;

    /**
     * Only checked in loginTo, where it makes the call throw.
     */
    private final int CODE_ERROR_11216 = 11216;

    // ip白名单限制
    private final int CODE_ERROR_10081 = 10081;

    /**
     * Compared with the error field of the loginTo response before its code is looked at.
     */
    private final String ACCESS_DENIED = "access_denied";

    /**
     * Last access token obtained, written by refreshToken, a successful poll, loginTo and refresh;
     * getAccounts(true) re-fetches with it.
     */
    private static String token;

    /**
     * Null until refreshToken, the single-account auto-login or loginTo sets it; reLogin and
     * getAccountName dereference it, and refresh returns null while it is unset.
     */
    private static AccountInfo currAccountInfo;

    /**
     * Accounts filtered by getAccountList; may be null when the server returned none, and
     * getAccounts(false) returns it unchanged.
     */
    private static List<AccountInfo> currAccountList;

    /**
     * Root span of one QR login attempt: getQrcode creates it, child spans attach to it, and
     * shutDownSchedule, the expiry tick or an exception ends it.
     */
    private static Span rootSpan;
    /**
     * Each instance gets its own AuthHandler, while the login state fields are static and shared.
     */
    public TencentCloudWeChatService(Project project) {
        this.project = project;
        this.authHandler = new AuthHandler();
    }

    /**
     * 获取登录二维码
     */
    @Override
    public byte[] getQrcode(AuthCallback callback) throws Exception {
        // Every call opens a fresh root span for this attempt, replacing the shared reference.
        rootSpan = TelemetryService.getInstance().createRootSpan("tencent cloud wechat login");
        Span span = null;
        try {
            span = TelemetryService.getInstance().createSpan("post device", rootSpan);
            DeviceAuth deviceAuth = authHandler.postDevice();
            TelemetryService.getInstance().endSpan(span);
            // Without a device or its complete verification URI there is nothing to encode, so
            // null is returned and polling never starts.
            if (deviceAuth == null || TextUtils.isEmpty(deviceAuth.getVerificationUriComplete())) {
                return null;
            }

            // Stored before the QR fetch because the poller exchanges this code for a token.
            deviceCode = deviceAuth.getDeviceCode();
            span = TelemetryService.getInstance().createSpan("get qr code", rootSpan);
            byte[] result = authHandler.getQRCode(deviceAuth.getVerificationUriComplete(), deviceCode);
            TelemetryService.getInstance().endSpan(span);
            // Polling starts only when an image came back; a null image is returned without
            // polling.
            if (result != null) {
                checkLoginStatus(callback);
            }
            return result;
        } catch (Exception e) {
            // Ends both the current child span and the root span so an aborted attempt leaves no
            // open trace, then rethrows.
            TelemetryService.getInstance().endSpan(span);
            TelemetryService.getInstance().endSpan(rootSpan);
            throw e;
        }
    }

    @Override
    public void login() {
        // The handler is empty; opening the tool window is all this does, and the login UI lives
        // there.
        CopilotToolWindowFactory.openWindowAndHandle(project, true, (helper, toolWindow) -> {
        });
    }

    /**
     * 登录后的初始化流程
     */
    @Override
    public void refreshToken(String userName, String accessToken, boolean silence) throws Exception {
        // Stored before the account lookup, so it stays set even when the lookup below fails.
        token = accessToken;
        Span span = null;
        try {
            span = TelemetryService.getInstance().createRootSpan("tencent cloud wechat refresh token");
            currAccountList = getAccountList(accessToken);
            TelemetryService.getInstance().endSpan(span);
            // getAccountList returns null for an empty server list and may return an empty list
            // after filtering; both are treated as failure.
            if (currAccountList == null || CollectionUtils.isEmpty(currAccountList)) {
                throw new Exception("set auth info failed, can not get user accounts.");
            }

            // Picks the first account whose last-login flag is set; no such account means failure.
            currAccountInfo = currAccountList.stream().filter(AccountInfo::getLastLogin).findFirst().orElse(null);
            if (currAccountInfo == null) {
                throw new Exception("curr account info is null");
            }
            userId = currAccountInfo.getUid();
            // Display-name rule shared with loginTo, refresh and getAccountName: enterprise user
            // name when non-empty, otherwise nickname.
            final String nickName = TextUtils.isEmpty(currAccountInfo.getEnterpriseUserName()) ?
                    currAccountInfo.getNickname() :
                    currAccountInfo.getEnterpriseUserName();
            // A null callback makes onAuthenticated take the full post-login path: tool-window
            // update, notification, guide event and product config load.
            storeUserInfo(userId, nickName, currAccountInfo.getNickname(), currAccountInfo.getEnterpriseId(), accessToken, silence, null);
        } catch (Exception e) {
            TelemetryService.getInstance().endSpan(span);
            TelemetryService.getInstance().endSpan(rootSpan);
            throw e;
        }
    }

    /**
     * Returns as soon as the request is sent; all login state changes happen later in the
     * callback. The parameter is written to the static userId field.
     */
    public void storeUserInfo(String userId, String nickName, String userName, String enterpriseId,
        String accessToken, boolean silence, AccountChangeCallback accountChangeCallback) {
        this.userId = userId;
        AuthenticationRpcRequest authenticationRpcRequest = AuthenticationRpcRequest
                .getAuthenticationRpcRequest(project, userId, nickName, userName, enterpriseId, accessToken);
        LspManager.getLsp().gfAuthentication(authenticationRpcRequest, new LspCallback<AuthenticationRpcResponse>() {
            @Override
            public void onSuccess(AuthenticationRpcResponse result) {
                // Runs before setUserLogged so the isOnceLoggedUser check inside onAuthenticated
                // still sees the earlier state and picks the first-login or returning tip.
                onAuthenticated(nickName, accessToken, silence, accountChangeCallback);
                CopilotSettingsService.getInstance().setUserLogged(userId);
            }

            @Override
            public void onFailed(int code, String msg, Object data, AuthenticationRpcResponse result) {
                // On failure the user sees a token error and is not marked logged; the login flag
                // stays as it was.
                NotificationService.getInstance().tokenErr(project);
                LogManager
                        .warn(TencentCloudAuthService.class,
                                String.format("set authentication rpc response failed, code :%s , msg: %s , result: %s", code, msg,
                                        result.toString()));
            }
        });
    }

    /**
     * userName here receives the display name chosen by the caller of storeUserInfo. Chat
     * permission is false whenever product features are unavailable.
     */
    private void onAuthenticated(String userName, String accessToken, boolean silence, AccountChangeCallback accountChangeCallback) {
        GFCopilotService.getInstance().getCopilotLoginState().set(true);
        final boolean hasChatPermission = ProductService.getInstance().getProductFeatures() == null ? false : ProductService.getInstance().getProductFeatures().isChat();
        GFCopilotService.getInstance().getCopilotChatPermission().set(hasChatPermission);
        LspManager.getInstance().saveConfig(this.project, userName, accessToken);
        StatusBarService.getInstance().updateState();
        // Account-switch path: the callback is told and everything below is skipped, so no
        // tool-window change, notice, guide event or product config load happens.
        if (accountChangeCallback != null) {
            accountChangeCallback.onSelectAccount();
            return;
        }
        CopilotToolWindowFactory.onPluginStatusChange(null, true, true, silence);

        // silence hides only the logged-in notice; the tool-window update above also receives it.
        if (!silence) {
            boolean isOnceLoggedUser = CopilotSettingsService.getInstance().isOnceLoggedUser(userId);
            String loggedTip = isOnceLoggedUser ? LocaleManager.get("logged_in") : LocaleManager.get("first_logged_in");
            NotificationService.getInstance().loggedIn(project, loggedTip);
        }
        // Publishes synchronously on the project bus so user-guide listeners run before product
        // config loading starts.
        UserGuideStepChangeNotifier notifier = project.getMessageBus().syncPublisher(UserGuideStepChangeNotifier.TOPIC);
        notifier.onLoginFinished();
        LspManager.getInstance().loadProductConfig(project);
    }

    @Override
    public void logout() {
        // Clears the saved name and token and the login flag before redrawing the tool window in
        // its logged-out state.
        LspManager.getInstance().saveConfig(this.project, null, null);
        GFCopilotService.getInstance().getCopilotLoginState().set(false);
        CopilotToolWindowFactory.onPluginStatusChange(null, true, false);
        CopilotToolWindowFactory.openWindowAndHandle(project, true, (helper, toolWindow) -> {
        });
    }

    @Override
    public void reLogin(boolean isForce, int code) throws Exception {
        // Message precedence: generic auth error, replaced by the enterprise message when both
        // enterprise names are non-empty; code 10081 overrides both. Requires currAccountInfo to
        // be set.
        String errorMsg = LocaleManager.get("ui.chat.answer.error.auth");
        if (!TextUtils.isEmpty(currAccountInfo.getEnterpriseName()) && !TextUtils.isEmpty(currAccountInfo.getEnterpriseUserName())) {
            errorMsg = String.format(LocaleManager.get("ui.auth.account.enable.info"), currAccountInfo.getEnterpriseName(), currAccountInfo.getEnterpriseUserName());
        }
        if (code == CODE_ERROR_10081) {
            errorMsg = LocaleManager.get("ui.chat.answer.error.ip.white_list");
        }
        // A forced re-login shows the notice with the last flag false and then logs out; otherwise
        // the flag is true and the session is kept.
        NotificationService.getInstance().showLoginErrInfo(this.project, errorMsg, !isForce);
        if (isForce) {
            logout();
        }
    }

    /**
     * 轮询检测二维码登录状态
     */
    public void checkLoginStatus(AuthCallback callback) {
        // With a 1-second interval maxTimes is 300, so tick 301, about five minutes after the QR
        // code appeared, expires the attempt.
        final long interval = 1;
        final int maxTimes = 300 / (int) interval;
        // Atomic because it is incremented on the executor thread rather than the caller's.
        AtomicLong cur = new AtomicLong();
        // A new single-thread executor per call; shutDownSchedule and the expiry branch null the
        // field again.
        schedule = Executors.newScheduledThreadPool(1);
        // Fixed delay means the next tick waits one second after the previous one finishes, so
        // slow postToken calls never overlap.
        schedule.scheduleWithFixedDelay(() -> {
            // Expiry stops the poller, tells the callback the code expired and ends the root span.
            if (cur.incrementAndGet() > maxTimes) {
                schedule.shutdown();
                schedule = null;
                callback.onQRCodeExpired();
                if (null != rootSpan) {
                    TelemetryService.getInstance().endSpan(rootSpan);
                    rootSpan = null;
                }
                return;
            }

            Span span = null;
            try {
                span = TelemetryService.getInstance().createSpan("post token", rootSpan);
                // Exceptions are caught below rather than escaping, because an exception leaving a
                // scheduleWithFixedDelay task would cancel all later runs.
                AuthResponse<TokenInfo> tokenResponse = authHandler.postToken(deviceCode);
                TelemetryService.getInstance().endSpan(span);
                handleTokenStatus(tokenResponse, callback);
            } catch (Exception e) {
                LogManager.warn(
                    TencentCloudWeChatService.class,
                    "check login stauts failed, " + e);
            } finally {
                // Also ends the span when postToken or handleTokenStatus threw.
                TelemetryService.getInstance().endSpan(span);
            }
        }, interval, interval, TimeUnit.SECONDS);
    }

    /**
     * Ignores any response once polling has been stopped or disposed, so a late tick cannot log in
     * or redraw the panel.
     */
    private void handleTokenStatus(AuthResponse<TokenInfo> authTokenInfo, AuthCallback callback) {
        if (null == schedule || schedule.isShutdown() || schedule.isTerminated()) {
            return;
        }
        // A null response skips this tick; polling continues.
        if (authTokenInfo == null) {
            LogManager.warn(TencentCloudWeChatService.class, "login token response is null");
            return;
        }
        LogManager.info(
                TencentCloudWeChatService.class,
                "login status response，" + this.project.toString() + " code: " + authTokenInfo.getCode()
                + ", Msg: " + authTokenInfo.getMsg());
        // Stops polling first so no later tick can repeat the success path; this also ends the
        // root span.
        if (authTokenInfo.getCode() == CODE_SUCCESS && authTokenInfo.getData() != null) {
            shutDownSchedule();
            Span span = null;
            try {
                // The token info must be persisted here because loginTo reads its refresh token
                // back from settings.
                token = authTokenInfo.getData().getAccessToken();
                // 登录成功后 更新token信息
                updateTokenInfo(authTokenInfo.getData());
                span = TelemetryService.getInstance().createSpan("get account", rootSpan);
                currAccountList = getAccountList(token);
                TelemetryService.getInstance().endSpan(span);
                // Covers both a null list and one with no plugin-enabled accounts; the user gets
                // an error and the callback is not called.
                if (CollectionUtils.isEmpty(currAccountList)) {
                    NotificationService.getInstance()
                            .showLoginErrInfo(this.project, LocaleManager.get("ui.accounts.list.empty"), false);
                    return;
                }
                // 为1 并且是个人账号 默认登录
                if (currAccountList.size() == 1
                        && currAccountList.get(0).getType().equals(AccountInfo.AccountType.PERSONAL.getValue())) {
                    currAccountInfo = currAccountList.get(0);
                    loginTo(currAccountInfo, null);
                    return;
                }
                // Otherwise the choice of account is left to the callback.
                if (callback != null) {
                    callback.onAuthSucceed(currAccountList);
                }
            } catch (Exception e) {
                LogManager.warn(TencentCloudWeChatService.class,
                        "login token response code is " + authTokenInfo.getCode() + " e: " + e.getMessage());
                TelemetryService.getInstance().endSpan(span);
                notifyAllProjectLoginResult(2);
            }
        } else if (authTokenInfo.getCode() == CODE_ERROR_11213 || authTokenInfo.getCode() == CODE_ERROR_11214) {
            // 继续轮询
            return;
        } else if (authTokenInfo.getCode() == CODE_ERROR_11215) {
            // 已扫码，展示扫码成功
            notifyAllProjectLoginResult(1);
            return;
        } else {
            // Any unlisted code ends the attempt and switches the panel to its failed state.
            shutDownSchedule();
            notifyAllProjectLoginResult(2);
        }
        return;
    }

    /**
     * 停止轮询
     */
    private void shutDownSchedule() {
        // Safe to call repeatedly: the poller is shut down only if still running, and the root
        // span is ended only once since it is nulled afterwards.
        if (null != schedule && !schedule.isShutdown() && !schedule.isTerminated()) {
            schedule.shutdown();
            schedule = null;
        }
        if (null != rootSpan) {
            TelemetryService.getInstance().endSpan(rootSpan);
            rootSpan = null;
        }
    }

    /**
     * 停止轮询登录状态
     */
    @Override
    public void disposeCheckLoginStatus() throws Exception {
        // Lets the UI stop polling, for example when the QR panel is closed.
        shutDownSchedule();
    }

    /**
     * 登录到对应账号
     */
    @Override
    public void loginTo(AccountInfo accountInfo, AccountChangeCallback accountChangeCallback) throws Exception {
        // Checked before the loading indicator is switched on, so this throw needs no cleanup.
        if (accountInfo == null) {
            throw new Exception(String.format("login to failed, selected account info is null "));
        }
        // The finally block below switches the indicator off on every path, including early
        // returns.
        StatusBarService.getInstance().loading(this.project, true);
        Span span = null;
        try {
            currAccountInfo = accountInfo;

            // Accounts without an enterprise ID pass an empty string.
            String enterpriseId = !TextUtils.isEmpty(currAccountInfo.getEnterpriseId()) ?
                    currAccountInfo.getEnterpriseId() :
                    "";
            // Uses the token info persisted by updateTokenInfo after a successful poll; it is
            // refreshed first and the new pair is then exchanged for a token scoped to the chosen
            // account.
            TokenInfo tokenInfo = CopilotSettingsService.getInstance().getTokenInfo();
            if (tokenInfo == null) {
                throw new Exception("curr token info is null");
            }
            tokenInfo = authHandler.refresh(tokenInfo.getRefreshToken());
            if (tokenInfo == null) {
                throw new Exception("refresh token info is null");
            }
            span = TelemetryService.getInstance().createSpan("login to", rootSpan);
            AuthResponse<TokenInfo> loginToResult = authHandler.loginTo(enterpriseId, tokenInfo.getAccessToken(), tokenInfo.getRefreshToken());
            TelemetryService.getInstance().endSpan(span);
            // A null result is only logged and returns without an exception.
            if (loginToResult == null) {
                LogManager.warn(TencentCloudWeChatService.class, "login to result is null");
                return;
            }
            // Checked before the code so an access-denied reply gets its own notice instead of a
            // thrown error.
            if (ACCESS_DENIED.equals(loginToResult.getError())) {
                StatusBarService.getInstance().updateState();
                NotificationService.getInstance().showLoginErrInfo(this.project, LocaleManager.get("ui.login.error.access.denied"), false);
                return;
            }
            if (loginToResult.getCode().equals(CODE_SUCCESS)) {
                final String nickName =
                        TextUtils.isEmpty(currAccountInfo.getEnterpriseUserName()) ? currAccountInfo.getNickname() :
                                currAccountInfo.getEnterpriseUserName();
                // The account-scoped token replaces the shared token and is persisted before
                // storeUserInfo passes it to the language server with silence false.
                token = loginToResult.getData().getAccessToken();
                updateTokenInfo(loginToResult.getData());
                storeUserInfo(currAccountInfo.getUid(), nickName, nickName, currAccountInfo.getEnterpriseId(), token,
                    false, accountChangeCallback);
            } else if (loginToResult.getCode().equals(CODE_ERROR_11213)) {
                StatusBarService.getInstance().updateState();
                throw new Exception(String.format("login to failed, code: %s, msg: %s , data: %s", loginToResult.getCode(),
                        loginToResult.getMsg(), loginToResult.getData()));
            } else if (loginToResult.getCode().equals(CODE_ERROR_11216)) {
                StatusBarService.getInstance().updateState();
                throw new Exception(String.format("login to failed, code: %s, msg: %s , data: %s", loginToResult.getCode(),
                        loginToResult.getMsg(), loginToResult.getData()));
            } else if (loginToResult.getCode().equals(CODE_ERROR_10081)) {
                // Unlike the other failure codes, this one only shows a notice with its last flag
                // true and does not throw.
                StatusBarService.getInstance().updateState();
                NotificationService.getInstance().showLoginErrInfo(this.project, LocaleManager.get("ui.chat.answer.error_login.ip.white_list"), true);
            } else {
                StatusBarService.getInstance().updateState();
                throw new Exception(String.format("login to failed, code: %s, msg: %s , data: %s", loginToResult.getCode(),
                        loginToResult.getMsg(), loginToResult.getData()));
            }
        } catch (Exception e) {
            // Ends the child span and rethrows; the root span is left for shutDownSchedule.
            TelemetryService.getInstance().endSpan(span);
            throw e;
        } finally {
            StatusBarService.getInstance().loading(this.project, false);
        }
    }

    @Override
    public List<AccountInfo> getAccounts(boolean forceRefresh) throws Exception {
        // The cached list may be null; a forced refresh fetches with the shared token but does not
        // update the cache.
        if (!forceRefresh) {
            return currAccountList;
        }
        return getAccountList(token);
    }

    /**
     * 刷新token
     */
    @Override
    public TokenInfo refresh(String refreshToken) throws Exception {
        // Without a selected account nothing is refreshed and null is returned.
        if (null == currAccountInfo) {
            return null;
        }
        TokenInfo tokenInfo = authHandler.refresh(refreshToken);
        token = tokenInfo.getAccessToken();
        String nickName = TextUtils.isEmpty(currAccountInfo.getEnterpriseUserName()) ?
                currAccountInfo.getNickname() :
                currAccountInfo.getEnterpriseUserName();
        // Repeats the gfAuthentication call with the new token, but success only marks the user
        // logged and skips onAuthenticated.
        AuthenticationRpcRequest authenticationRpcRequest = AuthenticationRpcRequest
                .getAuthenticationRpcRequest(project, userId, nickName, nickName, currAccountInfo.getEnterpriseId(), token);
        LspManager.getLsp().gfAuthentication(authenticationRpcRequest, new LspCallback<AuthenticationRpcResponse>() {
            @Override
            public void onSuccess(AuthenticationRpcResponse result) {
                CopilotSettingsService.getInstance().setUserLogged(userId);
            }

            @Override
            public void onFailed(int code, String msg, Object data, AuthenticationRpcResponse result) {
                NotificationService.getInstance().tokenErr(project);
                LogManager
                        .warn(TencentCloudAuthService.class,
                                String.format("set authentication rpc response failed, code :%s , msg: %s , result: %s", code, msg,
                                        result.toString()));
            }
        });
        // Returns at once with the persisted token info, without waiting for the language-server
        // reply.
        return updateTokenInfo(tokenInfo);
    }

    @Override
    public void switchAccount() throws Exception {
        return;
    }

    /**
     * Returns null when the server sends no accounts, but may return an empty list when none is
     * plugin-enabled, so callers must check both.
     */
    private List<AccountInfo> getAccountList(String token) throws Exception {
        AccountsData accountsData = authHandler.getAccounts(token);
        if (CollectionUtils.isEmpty(accountsData.getAccounts())) {
            LogManager.warn(TencentCloudWeChatService.class, "user accounts list is empty");
            return null;
        }
        // 只取 pluginEnabled 为 true 的账号
        return accountsData.getAccounts().stream().filter(AccountInfo::getPluginEnabled).collect(Collectors.toList());
    }

    /**
     * errType 1 shows the scanned content; any other value shows the failed content.
     */
    private void notifyAllProjectLoginResult(int errType){
        // Panel changes run on the UI thread; the call does nothing unless this project has a tool
        // window, a registered tab helper and a selected LoginPanel.
        ThreadManager.getInstance().runUiThread(() -> {
            ToolWindow toolwindow = CopilotToolWindowFactory.getToolWindow(project);
            if (toolwindow == null) {
                return;
            }
            ToolWindowTabHelper tabManager =
                    project == null ? null :CopilotToolWindowFactory.tabManagerMap.get(project);
            if (tabManager == null) {
                return;
            }
            Content content = tabManager.getContentManager().getSelectedContent();
            if (content != null && content.getComponent() instanceof LoginPanel) {
                try {
                    WXQRCodePanel wxQRCodePanel = ((LoginPanel)content.getComponent()).getMultiLoginPanel().getWxQRCodePanel();
                    if (errType == 1) {
                        wxQRCodePanel.setScanSuccessContent();
                    }else {
                        wxQRCodePanel.setLoginFailedContent();
                    }
                } catch (Exception e) {
                    LogManager.warn(
                            TencentCloudWeChatService.class,
                            "invoke wx qr code panel content failed, " + e);
                }
            }
        });
    }

    private TokenInfo updateTokenInfo(final TokenInfo tokenInfo) {
        // expireAt = now + expiresIn × 1000 ms, for example expiresIn 7200 gives now + 7,200,000;
        // a null expiresIn gives expireAt = now. The passed object is changed and persisted.
        tokenInfo.setExpireAt(System.currentTimeMillis()
                + (tokenInfo.getExpiresIn() != null ? tokenInfo.getExpiresIn() : 0) * 1000L);
        CopilotSettingsService.getInstance().setTokenInfo(tokenInfo);
        return tokenInfo;
    }

    @Override
    public String getAccountID() {
        return userId;
    }

    @Override
    public String getAccountName() {
        // Same display-name rule as refreshToken; requires currAccountInfo to be set.
        return TextUtils.isEmpty(currAccountInfo.getEnterpriseUserName()) ?
                currAccountInfo.getNickname() :
                currAccountInfo.getEnterpriseUserName();
    }

    @Override
    public AccountInfo getCurrAccountInfo() {
        return currAccountInfo;
    }

}
