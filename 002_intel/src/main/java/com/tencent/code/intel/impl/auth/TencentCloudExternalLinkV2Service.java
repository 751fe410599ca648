/*
 * Signs a user in through a browser-based flow and keeps the signed-in account in step with the
 * language server. login fetches a state value and an auth URL and opens the browser.
 * checkLoginStatus then polls once a second, for up to 300 ticks, for a token bound to that state.
 * A second poller of the same shape fetches the account for that token. On success the token is
 * persisted with a computed expiry, and an authentication RPC is sent whose callback updates login
 * state and UI. token, domain, currAccountInfo, currAccountList, userId and rootSpan are static,
 * so every instance shares them, while state and schedule belong to the instance that called
 * login.
 */
package com.tencent.code.intel.impl.auth;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.api.IAuthService;
import com.tencent.code.intel.bean.request.Rpc.AuthenticationRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.SetRuntimeEndpointRpcRequest;
import com.tencent.code.intel.bean.response.Rpc.AuthenticationRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.SetRuntimeEndpointRpcResponse;
import com.tencent.code.intel.bean.response.auth.AccountInfo;
import com.tencent.code.intel.bean.response.auth.AccountsData;
import com.tencent.code.intel.bean.response.auth.AuthResponse;
import com.tencent.code.intel.bean.response.auth.AuthStateData;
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
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.telemetry.TelemetryService;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.URLUtils;

import io.opentelemetry.api.trace.Span;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.http.util.TextUtils;

public class TencentCloudExternalLinkV2Service implements IAuthService {
    private Project project;
    private AuthHandler authHandler;
    /**
     * Opaque key returned by getAuthStateData; set only in login and sent on every token and
     * account poll, so login must run before checkLoginStatus.
     */
    private String state;
    private static String token;
    private static String domain;
    private static List<AccountInfo> currAccountList;
    private static AccountInfo currAccountInfo;
    public static String userId;
    /**
     * Single-thread poller; at most one is live per instance, and the field is null once polling
     * stops.
     */
    private ScheduledExecutorService schedule;
    /**
     * Static root span so tasks that run later on the poller thread can attach child spans;
     * shutDownSchedule ends and clears it.
     */
    private static Span rootSpan;
    /**
     * Response codes matched in loginTo and reLogin; CODE_INVALID_GRANT is checked only on the
     * doRefresh response.
     */
    private final int CODE_SUCCESS = 0;
    private final int CODE_ERROR_11213 = 11213;
    private final int CODE_ERROR_11216 = 11216;
    private final int CODE_ERROR_10080 = 10080;
    private final int CODE_INVALID_GRANT = 12153;
    /**
     * Compared with the error field of the loginTo response, not with its numeric code.
     */
    private final String ACCESS_DENIED = "access_denied";

    public TencentCloudExternalLinkV2Service(Project project) {
        this.authHandler = new AuthHandler();
        this.project = project;
    }

    @Override
    public void login() throws Exception {
        // Replaces any earlier root span; refreshToken, loginTo and autoSwitchAccount later create
        // child spans under whichever one is stored.
        TencentCloudExternalLinkV2Service.rootSpan = TelemetryService.getInstance()
                .createRootSpan("tencent cloud external link v2 login");
        Span span = null;
        try {
            StatusBarService.getInstance().loading(project, true);
            span = TelemetryService.getInstance().createSpan("get auth state data", rootSpan);
            AuthStateData authStateData = authHandler.getAuthStateData();
            TelemetryService.getInstance().endSpan(span);
            // Stored before the browser opens so the poller started below sends the same state; an
            // empty state or URL ends the login without an error.
            state = authStateData.getState();
            if (TextUtils.isEmpty(state)) {
                return;
            }
            String authUrl = authStateData.getAuthUrl();
            if (TextUtils.isEmpty(authUrl)) {
                return;
            }
            span = TelemetryService.getInstance().createSpan("browser auth url complete", rootSpan);
            Boolean result = URLUtils.browse(authUrl);
            TelemetryService.getInstance().endSpan(span);
            if (!result) {
                return;
            }
            // Only schedules polling and returns, so login completes before the user finishes in
            // the browser; the finally block still runs right away.
            checkLoginStatus();
        } catch (Exception e) {
            StatusBarService.getInstance().loading(project, false);
            throw e;
        } finally {
            TelemetryService.getInstance().endSpan(span);
            TelemetryService.getInstance().endSpan(rootSpan);
        }
    }

    /**
     * Polls the token endpoint every second: maxTimes is 5*60/1 = 300 runs, about five minutes,
     * and run 301 stops the poller. With scheduleWithFixedDelay the delay counts from the end of
     * each run, so slow calls stretch the window.
     */
    public void checkLoginStatus() throws Exception {
        // Stops a poller left from an earlier login so two never run at once; this also ends and
        // clears rootSpan.
        shutDownSchedule();
        long interval = 1;
        // The count scales with interval, for example interval 2 gives 150 runs, still about five
        // minutes.
        int maxTimes = 5 * 60 / (int) interval;
        // AtomicLong gives the lambda a counter it can change, since captured locals must be
        // effectively final.
        AtomicLong cur = new AtomicLong();
        schedule = Executors.newScheduledThreadPool(1);
        schedule.scheduleWithFixedDelay(() -> {
            // Incrementing first means runs 1 to 300 poll and run 301 shuts down.
            if (cur.incrementAndGet() > maxTimes) {
                schedule.shutdown();
                schedule = null;
                TelemetryService.getInstance().endSpan(rootSpan);
                return;
            }
            Span span = null;
            // Each run catches its own exceptions because a run that throws would stop all later
            // runs of a scheduleWithFixedDelay task.
            try {
                span = TelemetryService.getInstance().createSpan("post token with state", rootSpan);
                AuthResponse<TokenInfo> tokenResponse = authHandler.postTokenWithState(state);
                TelemetryService.getInstance().endSpan(span);
                span = TelemetryService.getInstance().createSpan("get account", rootSpan);
                handleTokenStatus(tokenResponse);
                TelemetryService.getInstance().endSpan(span);
            } catch (Exception e) {
                LogManager.warn(TencentCloudExternalLinkV2Service.class,"check login stauts failed, " + e);
                TelemetryService.getInstance().endSpan(span);
            }
        }, 0L, interval, TimeUnit.SECONDS);
    }

    @Override
    public void disposeCheckLoginStatus() throws Exception {
        shutDownSchedule();
    }

    /**
     * Runs on the poller thread. A null or non-success response returns without stopping, so the
     * next tick retries. Success stops token polling and starts an account poller with the same
     * 300-run limit.
     */
    private void handleTokenStatus(AuthResponse<TokenInfo> authTokenInfo) throws Exception {
        // Returns if disposal or an earlier tick has already stopped the poller, so a late
        // response cannot restart the flow.
        if (schedule == null || schedule.isShutdown() || schedule.isTerminated()) {
            return;
        }

        if (authTokenInfo == null) {
            LogManager.warn(TencentCloudExternalLinkV2Service.class, "login token response is null");
            return;
        }

        LogManager.info(TencentCloudExternalLinkV2Service.class, "login status response code is " + authTokenInfo.getCode() + ", Msg: " + authTokenInfo.getMsg());
        if (authTokenInfo.getCode() != CODE_SUCCESS || authTokenInfo.getData() == null) {
            LogManager.warn(TencentCloudExternalLinkV2Service.class, "login token response is null");
            return;
        }

        // Called from inside the poller's own task: shutdown lets this run finish and blocks later
        // ticks, and the field is then replaced by the new poller.
        shutDownSchedule();

        // Kept in static fields so getAccounts, the account poller and refresh all read the same
        // values.
        token = authTokenInfo.getData().getAccessToken();
        domain = authTokenInfo.getData().getDomain();
        // Captured so its expiry is stored only after the account lookup succeeds.
        TokenInfo tokenInfo = authTokenInfo.getData();

        long interval = 1;
        int maxTimes = 5 * 60 / (int) interval;
        AtomicLong cur = new AtomicLong();
        schedule = Executors.newScheduledThreadPool(1);
        schedule.scheduleWithFixedDelay(() -> {
            if (cur.incrementAndGet() > maxTimes) {
                schedule.shutdown();
                schedule = null;
                TelemetryService.getInstance().endSpan(rootSpan);
                return;
            }
            Span span = null;
            try {
                span = TelemetryService.getInstance().createSpan("login account with state、token and domain", rootSpan);
                AuthResponse<AccountInfo> loginAccountResponse = authHandler.getLoginAccount(state, token, domain);
                TelemetryService.getInstance().endSpan(span);
                span = TelemetryService.getInstance().createSpan("get login account", rootSpan);
                handleLoginAccountResponse(loginAccountResponse, tokenInfo);
                TelemetryService.getInstance().endSpan(span);
            } catch (Exception e) {
                LogManager.warn(TencentCloudExternalLinkV2Service.class,"login to account failed, " + e);
                TelemetryService.getInstance().endSpan(span);
            }
        }, 0L, interval, TimeUnit.SECONDS);

    }

    /**
     * Same guard as handleTokenStatus; retries on failure. Success stops polling, records the
     * account, persists the token and authenticates with the language server.
     */
    private void handleLoginAccountResponse(AuthResponse<AccountInfo> loginAccountResponse, TokenInfo tokenInfo) {
        if (schedule == null || schedule.isShutdown() || schedule.isTerminated()) {
            return;
        }
        if (loginAccountResponse == null) {
            LogManager.warn(TencentCloudExternalLinkV2Service.class, "login token response is null");
            return;
        }

        int code = loginAccountResponse.getCode();
        String msg = loginAccountResponse.getMsg();
        LogManager.info(TencentCloudExternalLinkV2Service.class, "login account response code is " + code + ", Msg: " + msg);
        if (code != CODE_SUCCESS || loginAccountResponse.getData() == null) {
            LogManager.warn(TencentCloudExternalLinkV2Service.class, "login account response is null");
            return;
        }
        shutDownSchedule();

        currAccountInfo = loginAccountResponse.getData();

        if (currAccountInfo == null) {
            LogManager.warn(TencentCloudExternalLinkV2Service.class, "login account info is null");
            return;
        }
        // Display name prefers the enterprise user name and falls back to the nickname when it is
        // null or empty; the same choice recurs in later methods.
        String nickName = TextUtils.isEmpty(currAccountInfo.getEnterpriseUserName()) ?
                currAccountInfo.getNickname() : currAccountInfo.getEnterpriseUserName();

        // 更新登录信息，并更新 token 信息
        updateTokenInfo(tokenInfo);

        // silence false and no callback take the full path in onAuthenticated, including the login
        // notification and the user-guide event.
        storeUserInfo(currAccountInfo.getUid(), nickName, currAccountInfo.getEnterpriseId(), token, false, null);
    }

    /**
     * Each part checks its own state first, so repeated calls do nothing more; it ends the shared
     * telemetry trace as well as stopping polling.
     */
    private void shutDownSchedule() {
        if (schedule != null && !schedule.isShutdown() && !schedule.isTerminated()) {
            schedule.shutdown();
            schedule = null;
        }
        if (rootSpan != null) {
            TelemetryService.getInstance().endSpan(rootSpan);
            rootSpan = null;
        }
    }

    @Override
    public List<AccountInfo> getAccounts(boolean forceRefresh) throws Exception {
        if (!forceRefresh) {
            return currAccountList;
        }

        AccountsData accountsData = authHandler.getAccounts(token);
        // A null or empty list from the server yields Collections.emptyList, which cannot be
        // modified.
        if (CollectionUtils.isEmpty(accountsData.getAccounts())) {
            LogManager.warn(TencentCloudExternalLinkV2Service.class, "user accounts list is empty");
            return Collections.emptyList();
        }
        // Keeps only accounts whose plugin-enabled flag is true.
        return accountsData.getAccounts().stream().filter(AccountInfo::getPluginEnabled)
                .collect(Collectors.toList());
    }


    @Override
    public void logout() {
        CopilotSettingsService.getInstance().setTokenInfo(null);
        CopilotSettingsService.getInstance().setCustomEndpoint(null);
        setCustomEndpoint();
        LspManager.getInstance().saveConfig(project, null, null);
        GFCopilotService.getInstance().getCopilotLoginState().set(false);
        CopilotToolWindowFactory.onPluginStatusChange(null, true, false);
        CopilotToolWindowFactory.openWindowAndHandle(project, true, (helper, toolWindow) -> {
        });
    }


    @Override
    public void reLogin(boolean isForce, int code) throws Exception {
        String errorMsg = LocaleManager.get("ui.chat.answer.error.auth");
        if (currAccountInfo != null && !TextUtils.isEmpty(currAccountInfo.getEnterpriseName()) && !TextUtils.isEmpty(currAccountInfo.getEnterpriseUserName())) {
            errorMsg =String.format(LocaleManager.get("ui.auth.account.enable.info"), currAccountInfo.getEnterpriseName(), currAccountInfo.getEnterpriseUserName());
        }
        if (code == CODE_ERROR_10080) {
            errorMsg = LocaleManager.get("ui.chat.answer.error.ip.white_list");
        }
        NotificationService.getInstance().showLoginErrInfo(project, errorMsg, true);
        if (isForce) {
            logout();
        }
    }

    @Override
    public void refreshToken(String userName, String token, boolean silence) throws Exception {
        Span span = null;
        try {
            // Must be set before getAccounts(true), which sends the static token.
            TencentCloudExternalLinkV2Service.token = token;
            span = TelemetryService.getInstance().createSpan("tencent cloud external link v2 refresh token", rootSpan);
            currAccountList = getAccounts(true);
            TelemetryService.getInstance().endSpan(span);
            // Picks the first account flagged as last logged in from the refreshed list.
            currAccountInfo = currAccountList.stream().filter(AccountInfo::getLastLogin).findFirst().get();
            if (currAccountInfo == null) {
                throw new Exception("curr account info is null");
            }
            userId = currAccountInfo.getUid();
            String nickName = TextUtils.isEmpty(currAccountInfo.getEnterpriseUserName()) ? currAccountInfo.getNickname() : currAccountInfo.getEnterpriseUserName();
            // Passes the caller's silence flag through, so a background refresh can skip the login
            // notification.
            storeUserInfo(userId, nickName, currAccountInfo.getEnterpriseId(), token, silence, null);
        } catch (Exception e) {
            StatusBarService.getInstance().updateState();
            throw e;
        } finally {
            TelemetryService.getInstance().endSpan(span);
            // Ends the stored root span on both the success and the failure path.
            TelemetryService.getInstance().endSpan(rootSpan);
        }
    }

    @Override
    public String getAccountID() {
        return userId;
    }

    @Override
    public String getAccountName() {
        return TextUtils.isEmpty(currAccountInfo.getEnterpriseUserName()) ? currAccountInfo.getNickname() : currAccountInfo.getEnterpriseUserName();
    }

    @Override
    public AccountInfo getCurrAccountInfo() {
        return currAccountInfo;
    }

    @Override
    public TokenInfo refresh(String refreshToken) throws Exception {
        if (currAccountInfo == null) {
            return null;
        }
        TokenInfo tokenInfo = authHandler.refresh(refreshToken);
        token = tokenInfo.getAccessToken();
        domain = tokenInfo.getDomain();
        String nickName = TextUtils.isEmpty(currAccountInfo.getEnterpriseUserName()) ? currAccountInfo.getNickname(): currAccountInfo.getEnterpriseUserName();
        // Uses the freshly returned domain, whereas storeUserInfo takes
        // authHandler.getLastLoginDomain.
        AuthenticationRpcRequest authenticationRpcRequest = AuthenticationRpcRequest.getAuthenticationRpcRequest(
                this.project,
                userId,
                nickName,
                nickName,
                currAccountInfo.getEnterpriseId(),
                token,
                domain);
        // The RPC is asynchronous and refresh may return before it completes; success only records
        // the user as logged in and skips the onAuthenticated UI steps.
        LspManager.getLsp().gfAuthentication(authenticationRpcRequest, new LspCallback<AuthenticationRpcResponse>() {
            @Override
            public void onSuccess(AuthenticationRpcResponse result) {
                CopilotSettingsService.getInstance().setUserLogged(userId);
            }

            @Override
            public void onFailed(int code, String msg, Object data, AuthenticationRpcResponse result) {
                NotificationService.getInstance().tokenErr(project);
                LogManager.warn(TencentCloudAuthService.class, String.format("set authentication rpc response failed, code :%s , msg: %s", code, msg));
            }
        });
        return updateTokenInfo(tokenInfo);
    }

    /**
     * Sends a null endpoint and reloads the product config once the server acknowledges it;
     * failure is only logged.
     */
    public void setCustomEndpoint() {
        SetRuntimeEndpointRpcRequest request = SetRuntimeEndpointRpcRequest.getSetRuntimeEndpointRpcRequest(this.project, null);
        LspManager.getLsp().gfSetRuntimeEndpoint(request, new LspCallback<SetRuntimeEndpointRpcResponse>() {
            @Override
            public void onSuccess(SetRuntimeEndpointRpcResponse result) {
                LogManager.info(TencentCloudExternalLinkV2Service.class, "set runtime endpoint success");
                LspManager.getInstance().loadProductConfig(project);
            }

            @Override
            public void onFailed(int code, String msg, Object data, SetRuntimeEndpointRpcResponse result) {
                LogManager.warn(TencentCloudExternalLinkV2Service.class, "set runtime endpoint error: " + msg);
            }
        });
    }

    /**
     * expireAt is now plus expiresIn seconds in milliseconds: for example expiresIn 7200 at now
     * 1,000,000 gives 8,200,000. A null expiresIn gives expireAt equal to now. The same object is
     * changed, persisted and returned.
     */
    private TokenInfo updateTokenInfo(TokenInfo tokenInfo) {
        tokenInfo.setExpireAt(System.currentTimeMillis() + (tokenInfo.getExpiresIn() != null ? tokenInfo.getExpiresIn().longValue() : 0L) * 1000L);
        CopilotSettingsService.getInstance().setTokenInfo(tokenInfo);
        return tokenInfo;
    }

    /**
     * Sets the static userId before the asynchronous RPC. Both callbacks clear the loading
     * indicator that login or loginTo switched on.
     */
    public void storeUserInfo(String userId, String nickName, String enterpriseId, String accessToken, boolean silence, AccountChangeCallback accountChangeCallback) {
       TencentCloudExternalLinkV2Service.userId = userId;
       AuthenticationRpcRequest authenticationRpcRequest = AuthenticationRpcRequest.getAuthenticationRpcRequest(
                this.project,
                userId,
                nickName,
                nickName,
                enterpriseId,
                accessToken,
                authHandler.getLastLoginDomain());
        LspManager.getLsp().gfAuthentication(authenticationRpcRequest, new LspCallback<AuthenticationRpcResponse>() {
            @Override
            public void onSuccess(AuthenticationRpcResponse result) {
                // onAuthenticated runs before setUserLogged, so its isOnceLoggedUser check sees
                // state from before this login is recorded.
                onAuthenticated(nickName, accessToken, silence, accountChangeCallback);
                CopilotSettingsService.getInstance().setUserLogged(userId);
                StatusBarService.getInstance().loading(project, false);
            }

            @Override
            public void onFailed(int code, String msg, Object data, AuthenticationRpcResponse result) {
                NotificationService.getInstance().tokenErr(project);
                StatusBarService.getInstance().loading(project, false);
                LogManager.warn(TencentCloudAuthService.class, String.format("set authentication rpc response failed, code :%s , msg: %s", code, msg));
            }
        });
    }

    /**
     * Marks the user logged in. Chat permission is false when product features are missing. It
     * then saves config and updates the status bar.
     */
    private void onAuthenticated(String userName, String accessToken, boolean silence, AccountChangeCallback accountChangeCallback) {
        GFCopilotService.getInstance().getCopilotLoginState().set(true);
        final boolean hasChatPermission = ProductService.getInstance().getProductFeatures() != null && ProductService.getInstance().getProductFeatures().isChat();
        GFCopilotService.getInstance().getCopilotChatPermission().set(hasChatPermission);
        LspManager.getInstance().saveConfig(this.project, userName, accessToken);
        StatusBarService.getInstance().updateState();

        // A non-null callback replaces the tool-window update, notification, guide event and
        // product config reload; autoSwitchAccount passes a no-op callback to skip them.
        if (accountChangeCallback != null) {
            accountChangeCallback.onSelectAccount();
            return;
        }

        CopilotToolWindowFactory.onPluginStatusChange(null, true, true, silence);
        if (!silence) {
            boolean isOnceLoggedUser = CopilotSettingsService.getInstance().isOnceLoggedUser(userId);
            // Chooses between the returning-user and first-login messages by whether userId was
            // recorded on an earlier login.
            String loggedTip = isOnceLoggedUser ? LocaleManager.get("logged_in") : LocaleManager.get("first_logged_in");
            NotificationService.getInstance().expiredTips(project, loggedTip, 3);
        }
        // Tells listeners on the project message bus that login finished.
        project.getMessageBus().syncPublisher(UserGuideStepChangeNotifier.TOPIC).onLoginFinished();
        LspManager.getInstance().loadProductConfig(this.project);
    }

    @Override
    public void loginTo(AccountInfo accountInfo, AccountChangeCallback accountChangeCallback) throws Exception {
        StatusBarService.getInstance().loading(project, true);
        Span span = null;
        try {
            // Accounts without an enterprise id send an empty string instead of null.
            String enterpriseId = !TextUtils.isEmpty(accountInfo.getEnterpriseId()) ? accountInfo.getEnterpriseId() : "";
            TokenInfo tokenInfo = CopilotSettingsService.getInstance().getTokenInfo();
            if (tokenInfo == null) {
                LogManager.warn(TencentCloudExternalLinkV2Service.class,"curr token info is null");
                return;
            }
            // Taken from the stored token and copied onto the loginTo result below, so the
            // persisted record keeps a domain.
            domain = tokenInfo.getDomain();

            AuthResponse<TokenInfo> authResponse = authHandler.doRefresh(tokenInfo.getRefreshToken());
            // doRefresh returns the whole response, so the code is checked before the data is
            // read.
            if (authResponse.getCode() == CODE_INVALID_GRANT) {
                StatusBarService.getInstance().updateState();
                NotificationService.getInstance().showLoginErrInfo(project, LocaleManager.get("ui.login.error.access.denied"), false);
                return;
            }

            tokenInfo = authResponse.getData();
            if (tokenInfo == null) {
                LogManager.warn(TencentCloudExternalLinkV2Service.class, "refresh token info is null");
                return;
            }

            span = TelemetryService.getInstance().createSpan("login to", rootSpan);
            AuthResponse<TokenInfo> loginToResult = authHandler.loginTo(enterpriseId, tokenInfo.getAccessToken(), tokenInfo.getRefreshToken());
            TelemetryService.getInstance().endSpan(span);
            if (loginToResult == null) {
                LogManager.warn(TencentCloudExternalLinkV2Service.class, "login to result is null");
                return;
            }

            // The error field is checked before the numeric code.
            if (ACCESS_DENIED.equals(loginToResult.getError())) {
                StatusBarService.getInstance().updateState();
                NotificationService.getInstance().showLoginErrInfo(project, LocaleManager.get("ui.login.error.access.denied"), false);
                return;
            }

            int code = loginToResult.getCode();
            String msg = loginToResult.getMsg();
            TokenInfo data = loginToResult.getData();
            String uid = accountInfo.getUid();
            String nickName = TextUtils.isEmpty(accountInfo.getEnterpriseUserName()) ? accountInfo.getNickname() : accountInfo.getEnterpriseUserName();
            // Only CODE_SUCCESS changes state, the current account and user id included. The three
            // listed errors update the status bar and throw, and CODE_ERROR_10080 also shows a
            // notification.
            switch (code) {
                case CODE_SUCCESS:
                    data.setDomain(domain);
                    currAccountInfo = accountInfo;
                    userId = accountInfo.getUid();
                    updateTokenInfo(data);
                    token = data.getAccessToken();
                    storeUserInfo(uid, nickName, enterpriseId, token, false, accountChangeCallback);
                    break;
                case CODE_ERROR_11213:
                    StatusBarService.getInstance().updateState();
                    throw new Exception(String.format("login to failed, code: %s, msg: %s , %s", code, msg, data));
                case CODE_ERROR_11216:
                    StatusBarService.getInstance().updateState();
                    throw new Exception(String.format("login to failed, code: %s, msg: %s , %s", code, msg, data));
                case CODE_ERROR_10080:
                    StatusBarService.getInstance().updateState();
                    NotificationService.getInstance().showLoginErrInfo(project, LocaleManager.get("ui.chat.answer.error_login.ip.white_list"), true);
                    throw new Exception(String.format("login to failed, code: %s, msg: %s , %s", code, msg, data));
                // Any other code returns normally with nothing stored and no notification.
                default:
                    break;
            }
        } catch (Exception e) {
            // Ends the child span and rethrows; the finally block still clears the loading
            // indicator.
            TelemetryService.getInstance().endSpan(span);
            throw e;
        } finally {
            // Runs on every exit, including the early returns above.
            StatusBarService.getInstance().loading(project, false);
        }
    }


    /**
     * Switches to the account for the given enterprise and never throws: every failure is logged
     * and the current account is kept. Shared fields change only after loginTo succeeds, and
     * silence with a no-op callback limits onAuthenticated to state updates.
     */
    public void autoSwitchAccount(String enterpriseId) {
        // Nothing to do without a target enterprise or when it is already the current one
        if (TextUtils.isEmpty(enterpriseId)
                || (currAccountInfo != null && enterpriseId.equals(currAccountInfo.getEnterpriseId()))) {
            return;
        }

        Span span = null;
        StatusBarService.getInstance().loading(project, true);
        try {
            span = TelemetryService.getInstance().createSpan("auto switch account, get accounts", rootSpan);
            List<AccountInfo> accountList = getAccounts(true);
            TelemetryService.getInstance().endSpan(span);

            // Takes the first account for that enterprise; if none is found the switch stops.
            AccountInfo accountInfo = accountList.stream().filter(acc -> enterpriseId.equals(acc.getEnterpriseId())).findFirst().orElse(null);
            if (accountInfo == null) {
                LogManager.warn(TencentCloudExternalLinkV2Service.class, "auto switch account failed, curr account info is null");
                return;
            }

            TokenInfo tokenInfo = CopilotSettingsService.getInstance().getTokenInfo();
            if (tokenInfo == null) {
                LogManager.warn(TencentCloudExternalLinkV2Service.class,"auto switch curr token info is null");
                return;
            }
            span = TelemetryService.getInstance().createSpan("auto switch account, refresh token", rootSpan);
            // Unlike loginTo, this uses authHandler.refresh, which returns the token directly
            // instead of a coded response.
            tokenInfo = authHandler.refresh(tokenInfo.getRefreshToken());
            TelemetryService.getInstance().endSpan(span);
            if (tokenInfo == null) {
                LogManager.warn(TencentCloudExternalLinkV2Service.class, "auto switch refresh token info is null");
                return;
            }


            span = TelemetryService.getInstance().createSpan("auto switch account, login to", rootSpan);
            AuthResponse<TokenInfo> loginToResult = authHandler.loginTo(enterpriseId, tokenInfo.getAccessToken(), tokenInfo.getRefreshToken());
            TelemetryService.getInstance().endSpan(span);
            if (loginToResult == null) {
                LogManager.warn(TencentCloudExternalLinkV2Service.class, "auto switch login to result is null");
                return;
            }

            int code = loginToResult.getCode();
            if (code != CODE_SUCCESS) {
                LogManager.warn(TencentCloudExternalLinkV2Service.class, "auto switch login to failed, code: " + code);
                return;
            }

            TokenInfo newTokenInfo = loginToResult.getData();
            // The forced list becomes the cache that getAccounts(false) returns.
            currAccountList = accountList;
            currAccountInfo = accountInfo;
            userId = accountInfo.getUid();
            token = newTokenInfo.getAccessToken();
            String enterpriseUserName = accountInfo.getEnterpriseUserName();
            String nickName = TextUtils.isEmpty(enterpriseUserName) ? accountInfo.getNickname() : enterpriseUserName;
            updateTokenInfo(newTokenInfo);
            storeUserInfo(userId, nickName, enterpriseId, token, true, () -> {});
            String enterpriseName = accountInfo.getEnterpriseName();
            // This notification stands in for the login message that the no-op callback
            // suppresses.
            String switchSuccessMessage = LocaleManager.get("notify.switch.account.success", enterpriseName);
            NotificationService.getInstance().expiredTips(project, switchSuccessMessage, 3);
        } catch (Exception e) {
            // span may already have ended or may be null when the failure happened before the
            // first span was created.
            TelemetryService.getInstance().endSpan(span);
            LogManager.warn(TencentCloudExternalLinkV2Service.class, "auto switch login to failed, " + e);
        } finally {
            StatusBarService.getInstance().loading(project, false);
        }
    }
}
