/*
 * Runs a device-authorization login against an auth backend and passes the resulting token to the
 * language server. login posts a device request, opens the verification URI in a browser and
 * starts checkLoginStatus, which polls for a token once a second for up to 300 ticks. On success,
 * handleTokenStatus stores the token and fetches the accounts. It then either logs straight into a
 * single exclusive account through loginTo or shows an account picker. loginTo refreshes the
 * stored token, switches to the chosen enterprise and calls storeUserInfo, which sends an
 * authentication RPC and, on success, marks the plugin logged in. The token, current account,
 * account list, userId and root telemetry span are static, so every instance shares them.
 */
package com.tencent.code.intel.impl.auth;

import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.tencent.code.intel.api.IAuthService;
import com.tencent.code.intel.bean.request.Rpc.AuthenticationRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.SetRuntimeEndpointRpcRequest;
import com.tencent.code.intel.bean.response.Rpc.AuthenticationRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.SetRuntimeEndpointRpcResponse;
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
import com.tencent.code.intel.settings.SettingsForm;
import com.tencent.code.intel.telemetry.TelemetryService;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.ToolWindowTabHelper;
import com.tencent.code.intel.ui.sidebar.login.AccountListPanel;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.PluginUtils;
import com.tencent.code.intel.util.URLUtils;

import io.opentelemetry.api.trace.Span;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.util.TextUtils;

public class TencentCloudDomainService implements IAuthService {

    /**
     * Project used for the status bar, notifications, tool window lookup and message-bus
     * publishing.
     */
    private Project project;

    /**
     * Issues the backend calls: device post, token poll, account fetch, token refresh and
     * enterprise loginTo.
     */
    private AuthHandler authHandler;

    /**
     * Single-thread poller created by checkLoginStatus. When it is null or shut down, no poll is
     * active, and handleTokenStatus checks this before acting on a response.
     */
    private ScheduledExecutorService schedule;

    /**
     * Device code from the last postDevice. The poller sends it on every token request, so it must
     * be set before checkLoginStatus runs.
     */
    private String deviceCode;

    /**
     * Shared access token, written by refreshToken, refresh, handleTokenStatus and loginTo.
     * getAccounts sends it, so it must be set before an account fetch.
     */
    private static String token;

    /**
     * log user's account info
     */
    private static AccountInfo currAccountInfo;

    /**
     * Last fetched account list, which getAccounts(false) returns without a network call.
     */
    private static List<AccountInfo> currAccountList;

    /**
     * Response code that handleTokenStatus and loginTo treat as success.
     */
    private final int CODE_SUCCESS = 0;

    /**
     * Id of the signed-in account, set from the account uid and returned by getAccountID.
     */
    public static String userId;

    /**
     * Root telemetry span for a login flow. Child spans are created under it, and shutDownSchedule
     * ends and clears it.
     */
    private static Span rootSpan;

    /**
     * Codes matched by loginTo and reLogin. 10081 selects the message keyed ip.white_list, while
     * the other two make loginTo throw.
     */
    private final int CODE_ERROR_11213 = 11213;
    private final int CODE_ERROR_11216 = 11216;
    private final int CODE_ERROR_10081 = 10081;
    /**
     * Value of the response error field that makes loginTo show an access-denied notification and
     * return without throwing.
     */
    private final String ACCESS_DENIED = "access_denied";

    /**
     * Each instance gets its own AuthHandler, while the token and account state stay static.
     */
    public TencentCloudDomainService(Project project) {
        this.project = project;
        this.authHandler = new AuthHandler();
    }

    @Override
    public void login() throws Exception {
        // When a custom hostname is in use and no custom endpoint is set, login only opens the
        // tool window and starts no device flow.
        if (ProductService.getInstance().isCustomHostname()
                && TextUtils.isEmpty(CopilotSettingsService.getInstance().getCustomEndpoint())
        ) {
            CopilotToolWindowFactory.openWindowAndHandle(project, true, (helper, toolWindow) -> {
            });
            return;
        }
        // rootSpan is static, so each new login replaces the span that any earlier flow's child
        // spans were attached to.
        rootSpan = TelemetryService.getInstance().createRootSpan("tencent cloud domain login");
        Span span = null;
        try {
            // Turns the loading indicator on. It is turned off later by onAuthSucceed, by the
            // storeUserInfo callbacks, or by the catch block when an exception escapes.
            StatusBarService.getInstance().loading(project, true);

            span = TelemetryService.getInstance().createSpan("post device", rootSpan);
            DeviceAuth deviceAuth = authHandler.postDevice();
            TelemetryService.getInstance().endSpan(span);
            // Without a complete verification URI the user has nothing to approve in the browser,
            // so the flow stops before polling.
            if (deviceAuth == null || TextUtils.isEmpty(deviceAuth.getVerificationUriComplete())) {
                StatusBarService.getInstance().loading(project, false);
                return;
            }
            // Stored before polling because the poller reads this.deviceCode on every tick.
            this.deviceCode = deviceAuth.getDeviceCode();

            span = TelemetryService.getInstance().createSpan("browser verification uri complete", rootSpan);
            Boolean result = URLUtils.browse(deviceAuth.getVerificationUriComplete());
            TelemetryService.getInstance().endSpan(span);
            // If the browser could not be opened, no polling starts.
            if (!result) {
                StatusBarService.getInstance().loading(project, false);
                return;
            }
            // Returns at once; the token polling continues on the scheduler thread.
            checkLoginStatus(null);
        } catch (Exception e) {
            StatusBarService.getInstance().loading(project, false);
            throw e;
        } finally {
            TelemetryService.getInstance().endSpan(span);
            TelemetryService.getInstance().endSpan(rootSpan);
        }

    }

    /**
     * refresh token
     *
     * @param userName
     * @param token
     * @param silence
     */
    @Override
    public void refreshToken(String userName, String token, boolean silence) throws Exception {
        Span span = null;
        try {
            // The token is set first because getAccounts(true) sends it.
            this.token = token;
            span = TelemetryService.getInstance().createSpan("tencent cloud domain refresh token", rootSpan);
            currAccountList = getAccounts(true);
            TelemetryService.getInstance().endSpan(span);
            // The current account is the first one whose lastLogin flag is true.
            currAccountInfo = currAccountList.stream().filter(AccountInfo::getLastLogin).findFirst().get();
            if (currAccountInfo == null) {
                throw new Exception("curr account info is null");
            }
            userId = currAccountInfo.getUid();
            // The display name prefers the enterprise user name and falls back to the nickname.
            // refresh, loginTo and getAccountName apply the same rule.
            String nickName = TextUtils.isEmpty(currAccountInfo.getEnterpriseUserName()) ?
                    currAccountInfo.getNickname() : currAccountInfo.getEnterpriseUserName();
            // No account-change callback is passed, so onAuthenticated runs the full tool-window
            // and notification path, muted only by silence.
            storeUserInfo(userId, nickName, currAccountInfo.getEnterpriseId(), token, silence, null);
        } catch (Exception e) {
            // On failure, the status bar state is refreshed before the exception is rethrown.
            StatusBarService.getInstance().updateState();
            throw e;
        } finally {
            TelemetryService.getInstance().endSpan(span);
            TelemetryService.getInstance().endSpan(rootSpan);
        }

    }

    @Override
    public void logout() {
        // The endpoint is cleared first, so setCustomEndpoint below sends the value read after
        // clearing.
        CopilotSettingsService.getInstance().setCustomEndpoint(null);
        if(ProductService.getInstance().isCustomHostname() || CopilotSettingsService.getInstance().isLoginSSOEnable()){
            setCustomEndpoint();
        }
        // Saving a null user and token removes the credentials from the language server config.
        LspManager.getInstance().saveConfig(this.project, null, null);
        // The shared login state turns false before the tool window is updated and reopened.
        GFCopilotService.getInstance().getCopilotLoginState().set(false);
        CopilotToolWindowFactory.onPluginStatusChange(null, true, false);
        CopilotToolWindowFactory.openWindowAndHandle(project, true, (helper, toolWindow) -> {
        });
    }

    @Override
    public void reLogin(boolean isForce, int code) throws Exception {
        // The message is chosen in order: a generic auth error, then the enterprise message when
        // both the enterprise name and user name are set, and finally the IP allow-list message
        // for code 10081, which overrides both.
        String errorMsg = LocaleManager.get("ui.chat.answer.error.auth");
        if (currAccountInfo != null && !TextUtils.isEmpty(currAccountInfo.getEnterpriseName()) && !TextUtils.isEmpty(currAccountInfo.getEnterpriseUserName())) {
            errorMsg = String.format(LocaleManager.get("ui.auth.account.enable.info"), currAccountInfo.getEnterpriseName(), currAccountInfo.getEnterpriseUserName());
        }
        if(code == CODE_ERROR_10081){
            errorMsg = LocaleManager.get("ui.chat.answer.error.ip.white_list");
        }
        NotificationService.getInstance().showLoginErrInfo(project, errorMsg, true);
        // The user is logged out only when the caller forces it; otherwise only the notification
        // is shown.
        if (isForce) {
            logout();
        }
    }

    /**
     * check login status
     *
     * @param callback
     */
    public void checkLoginStatus(final AuthCallback callback) throws Exception {
        // shutdown first
        if (schedule != null) {
            schedule.shutdown();
        }

        // With a one-second interval, maxTimes is 300 / 1 = 300 ticks, about five minutes. An
        // interval of 5 would give 60 ticks over the same 300 seconds.
        long interval = 1;
        int maxTimes = 300 / (int) interval;
        // The tick counter is held in an AtomicLong so the scheduled lambda can update it.
        AtomicLong cur = new AtomicLong();
        schedule = Executors.newScheduledThreadPool(1);
        // With fixed delay and an initial delay of 0, the first token request goes out at once.
        // Each later request starts one second after the previous one finishes, so slow responses
        // stretch the total time beyond 300 seconds.
        schedule.scheduleWithFixedDelay(() -> {
            // On tick 301 the executor shuts itself down and ends the root span.
            if (cur.incrementAndGet() > maxTimes) {
                schedule.shutdown();
                schedule = null;
                TelemetryService.getInstance().endSpan(rootSpan);
                StatusBarService.getInstance().loading(project, false);
                return;
            }
            Span span = null;
            try {

                // check token status
                span = TelemetryService.getInstance().createSpan("post token", rootSpan);
                // Polls with the device code saved by login.
                AuthResponse<TokenInfo> tokenResponse = authHandler.postToken(this.deviceCode);
                TelemetryService.getInstance().endSpan(span);

                span = TelemetryService.getInstance().createSpan("get account", rootSpan);
                // handleTokenStatus may stop the executor and run the whole account login on this
                // scheduler thread.
                handleTokenStatus(tokenResponse, callback);
                TelemetryService.getInstance().endSpan(span);
            } catch (Exception e) {
                // Exceptions are logged and swallowed because an exception escaping a
                // scheduleWithFixedDelay task cancels all later runs.
                LogManager.warn(TencentCloudDomainService.class, "check login stauts failed, " + e);
                TelemetryService.getInstance().endSpan(span);
            }
        }, 0, interval, TimeUnit.SECONDS);
    }

    @Override
    public void disposeCheckLoginStatus() throws Exception {
        // Stops polling and ends the root span through the same path used on success.
        shutDownSchedule();
    }

    @Override
    public List<AccountInfo> getAccounts(boolean forceRefresh) throws Exception {
        // Without forceRefresh, the cached list is returned, which is null before any fetch.
        if (!forceRefresh) {
            return currAccountList;
        }
        // Sends the shared token, so callers assign token before calling this.
        AccountsData accountsData = authHandler.getAccounts(this.token);
        // An empty or missing account list yields null rather than an empty list.
        if (CollectionUtils.isEmpty(accountsData.getAccounts())) {
            LogManager.warn(TencentCloudDomainService.class, "user accounts list is empty");
            return null;
        }
        return accountsData.getAccounts();
    }

    @Override
    public TokenInfo refresh(String refreshToken) throws Exception {
        // Without a current account there is nothing to re-authenticate, so null is returned
        // without contacting the server.
        if (currAccountInfo == null) {
            return null;
        }

        TokenInfo tokenInfo = authHandler.refresh(refreshToken);
        // The new access token becomes the shared token before the authentication RPC is built
        // from it.
        this.token = tokenInfo.getAccessToken();

        String nickName = TextUtils.isEmpty(currAccountInfo.getEnterpriseUserName()) ?
                currAccountInfo.getNickname() : currAccountInfo.getEnterpriseUserName();
        AuthenticationRpcRequest authenticationRpcRequest = AuthenticationRpcRequest.getAuthenticationRpcRequest(project, userId,
                nickName, nickName,
                currAccountInfo.getEnterpriseId(), this.token);
        // The RPC is asynchronous: the refreshed TokenInfo is returned before either callback
        // runs. Only onSuccess marks the user as logged.
        LspManager.getLsp().gfAuthentication(authenticationRpcRequest, new LspCallback<AuthenticationRpcResponse>() {
            @Override
            public void onSuccess(AuthenticationRpcResponse result) {
                CopilotSettingsService.getInstance().setUserLogged(userId);
            }

            @Override
            public void onFailed(int code, String msg, Object data, AuthenticationRpcResponse result) {
                NotificationService.getInstance().tokenErr(project);
                LogManager.warn(TencentCloudAuthService.class,
                        String.format("set authentication rpc response failed, code :%s , msg: %s , result: %s",
                                code, msg, result.toString()));
            }
        });
        // Computes and persists the expiry time before returning the same object.
        return updateTokenInfo(tokenInfo);
    }

    public void onAuthSucceed(List<AccountInfo> accountList) {
        // Tool window changes run on the UI thread because this is called from the polling thread.
        ThreadManager.getInstance().runUiThread(() -> {
            // A project without a registered tab manager returns without changing the UI.
            ToolWindowTabHelper tabManager = project == null ? null : CopilotToolWindowFactory.tabManagerMap.get(project);
            if (tabManager == null) {
                return;
            }
            ContentManager contentManager = tabManager.getContentManager();
            // All existing tab contents are removed and replaced by a single account list panel.
            contentManager.removeAllContents(true);
            Content content = PluginUtils.getContentFactory().createContent
                    (new AccountListPanel(project, accountList, null), "", false);
            contentManager.addContent(content);
            StatusBarService.getInstance().loading(project, false);
        });
    }

    private void handleTokenStatus(AuthResponse<TokenInfo> authTokenInfo, AuthCallback callback) throws Exception {
        // A tick may still run after polling was stopped, for example by disposeCheckLoginStatus.
        // Its response is ignored once the executor is null or shut down.
        if (schedule == null || schedule.isShutdown() || schedule.isTerminated()) {
            return;
        }

        if (authTokenInfo == null) {
            LogManager.warn(TencentCloudDomainService.class, "login token response is null");
            return;
        }
        LogManager.info(TencentCloudDomainService.class,
                "login status response code is " + authTokenInfo.getCode() + ", Msg: " + authTokenInfo.getMsg());
        // Success requires code 0 and non-null data. Any other response falls through to the
        // warning, and the next tick polls again.
        if (authTokenInfo.getCode() == CODE_SUCCESS && authTokenInfo.getData() != null) {
            // Shutting down here stops further ticks. The current tick keeps running, because
            // shutdown does not interrupt running tasks.
            shutDownSchedule();
            // The token is assigned before getAccounts(true), which sends it.
            this.token = authTokenInfo.getData().getAccessToken();
            // update token info
            updateTokenInfo(authTokenInfo.getData());

            // get account list
            currAccountList = getAccounts(true);
            if (CollectionUtils.isEmpty(currAccountList)) {
                NotificationService.getInstance().showLoginErrInfo(project, LocaleManager.get("ui.accounts.list.empty"), false);
                StatusBarService.getInstance().loading(project, false);
                return;
            }
            // Example: a single EXCLUSIVE account logs in directly, while two accounts, or one
            // account of another type, show the picker panel.
            if (currAccountList.size() == 1 &&
                    currAccountList.get(0).getType().equals(AccountInfo.AccountType.EXCLUSIVE.getValue())) {
                currAccountInfo = currAccountList.stream().findFirst().get();
                loginTo(currAccountInfo, null);
            } else {
                onAuthSucceed(currAccountList);
            }
            return;
        }
        LogManager.warn(TencentCloudDomainService.class, "login token response is null");
    }


    private void shutDownSchedule() {
        // Only a live executor is shut down and cleared, so repeated calls do nothing further.
        if (schedule != null && !schedule.isShutdown() && !schedule.isTerminated()) {
            schedule.shutdown();
            schedule = null;
        }
        // Ending and clearing the static root span closes the current login trace for all
        // instances.
        if (rootSpan != null) {
            TelemetryService.getInstance().endSpan(rootSpan);
            rootSpan = null;
        }
    }

    private TokenInfo updateTokenInfo(TokenInfo tokenInfo) {
        // Example: with expiresIn 7200 at time T, expireAt becomes T + 7,200,000 ms. A missing
        // expiresIn gives an expireAt equal to the current time. The passed object is changed in
        // place.
        tokenInfo.setExpireAt(System.currentTimeMillis() + (tokenInfo.getExpiresIn() != null ? tokenInfo.getExpiresIn().longValue() : 0L) * 1000L);
        CopilotSettingsService.getInstance().setTokenInfo(tokenInfo);
        return tokenInfo;
    }

    public void storeUserInfo(String userId, String nickName, String enterpriseId, String accessToken, boolean silence,
                              AccountChangeCallback accountChangeCallback) {
        // Assigns the shared static userId that getAccountID returns.
        this.userId = userId;
        // With a custom hostname or SSO enabled, the stored endpoint is pushed to the language
        // server before authentication is sent.
        if(ProductService.getInstance().isCustomHostname() || CopilotSettingsService.getInstance().isLoginSSOEnable()){
            setCustomEndpoint();
        }
        AuthenticationRpcRequest authenticationRpcRequest = AuthenticationRpcRequest.getAuthenticationRpcRequest(project, userId,
                nickName, nickName,
                enterpriseId, accessToken);
        // Both callbacks turn off the loading indicator, so it clears whatever the RPC outcome.
        LspManager.getLsp().gfAuthentication(authenticationRpcRequest, new LspCallback<AuthenticationRpcResponse>() {
            @Override
            public void onSuccess(AuthenticationRpcResponse result) {
                // onAuthenticated runs before setUserLogged, so its isOnceLoggedUser check still
                // sees the state from before this login.
                onAuthenticated(nickName, accessToken, silence, accountChangeCallback);
                CopilotSettingsService.getInstance().setUserLogged(userId);
                StatusBarService.getInstance().loading(project, false);
            }

            @Override
            public void onFailed(int code, String msg, Object data, AuthenticationRpcResponse result) {
                // A failed RPC leaves the login state unchanged and shows a token error
                // notification.
                NotificationService.getInstance().tokenErr(project);
                StatusBarService.getInstance().loading(project, false);
                LogManager.warn(TencentCloudAuthService.class,
                        String.format("set authentication rpc response failed, code :%s , msg: %s , result: %s",
                                code, msg, result.toString()));
            }
        });
    }

    private void onAuthenticated(String userName, String accessToken, boolean silence, AccountChangeCallback accountChangeCallback) {
        // Chat permission defaults to false when product features are not yet known.
        GFCopilotService.getInstance().getCopilotLoginState().set(true);
        boolean hasChatPermission = ProductService.getInstance().getProductFeatures() == null ?
                false : ProductService.getInstance().getProductFeatures().isChat();
        GFCopilotService.getInstance().getCopilotChatPermission().set(hasChatPermission);
        // Writes the display name and access token to the language server config.
        LspManager.getInstance().saveConfig(this.project, userName, accessToken);

        StatusBarService.getInstance().updateState();
        // With an account-change callback, the caller handles the UI. The tool-window update,
        // notification, user-guide event and product config reload are then skipped.
        if (accountChangeCallback != null) {
            accountChangeCallback.onSelectAccount();
            return;
        }
        CopilotToolWindowFactory.onPluginStatusChange(null, true, true, silence);
        // The logged-in notification is suppressed in silent mode; first-time and returning users
        // get different texts.
        if (!silence) {
            boolean isOnceLoggedUser = CopilotSettingsService.getInstance().isOnceLoggedUser(userId);
            String loggedTip = isOnceLoggedUser ? LocaleManager.get("logged_in") : LocaleManager.get("first_logged_in");
            NotificationService.getInstance().loggedIn(project, loggedTip);
        }

        //账号登录成功的回调
        project.getMessageBus().syncPublisher(UserGuideStepChangeNotifier.TOPIC).onLoginFinished();

        // Reloads product configuration once the user is authenticated.
        LspManager.getInstance().loadProductConfig(project);
    }

    @Override
    public String getAccountID() {
        // Returns the static id set by storeUserInfo or refreshToken, shared by all instances.
        return userId;
    }

    @Override
    public String getAccountName() {
        // Requires a current account and applies the same enterprise-name-first rule used
        // elsewhere.
        return TextUtils.isEmpty(currAccountInfo.getEnterpriseUserName()) ?
                currAccountInfo.getNickname() : currAccountInfo.getEnterpriseUserName();
    }

    @Override
    public AccountInfo getCurrAccountInfo() {
        return currAccountInfo;
    }

    public void setCustomEndpoint() {
        // Sends whatever endpoint the settings hold now, which is null right after logout clears
        // it.
        SetRuntimeEndpointRpcRequest request = SetRuntimeEndpointRpcRequest.getSetRuntimeEndpointRpcRequest(
                project, CopilotSettingsService.getInstance().getCustomEndpoint()
        );
        LspManager.getLsp().gfSetRuntimeEndpoint(request, new LspCallback<SetRuntimeEndpointRpcResponse>() {

            @Override
            public void onSuccess(SetRuntimeEndpointRpcResponse result) {
                LogManager.info(SettingsForm.class, "set runtime endpoint success");
                // Product configuration is reloaded only after the language server accepts the
                // endpoint.
                LspManager.getInstance().loadProductConfig(project);
            }

            @Override
            public void onFailed(int code, String msg, Object data, SetRuntimeEndpointRpcResponse result) {
                // Failure is only logged, and the previous endpoint stays in effect on the server
                // side.
                LogManager.warn(SettingsForm.class, "set runtime endpoint error: " + msg);
            }
        });
    }

    @Override
    public void loginTo(AccountInfo accountInfo, AccountChangeCallback accountChangeCallback) throws Exception {
        if (accountInfo == null) {
            // Precondition: a selected account is required before any state changes.
            throw new Exception(String.format("login to failed, selected account info is null "));
        }
        StatusBarService.getInstance().loading(project, true);
        Span span = null;
        try {

            // A missing enterprise id is sent as an empty string.
            String enterpriseId = (!TextUtils.isEmpty(accountInfo.getEnterpriseId())) ?
                    accountInfo.getEnterpriseId() : "";
            // The stored token is used only for its refresh token, which is exchanged for a fresh
            // pair before switching enterprise.
            TokenInfo tokenInfo = CopilotSettingsService.getInstance().getTokenInfo();
            if (tokenInfo == null) {
                LogManager.warn(TencentCloudDomainService.class, "curr token info is null");
                return;
            }

            // 更新token
            tokenInfo = authHandler.refresh(tokenInfo.getRefreshToken());
            // A failed refresh ends the attempt without throwing; finally still clears the loading
            // indicator.
            if (tokenInfo == null) {
                LogManager.warn(TencentCloudDomainService.class, "refresh token info is null");
                return;
            }

            span = TelemetryService.getInstance().createSpan("login to", rootSpan);
            AuthResponse<TokenInfo> loginToResult = authHandler.loginTo(enterpriseId,
                    tokenInfo.getAccessToken(), tokenInfo.getRefreshToken());
            TelemetryService.getInstance().endSpan(span);

            if (loginToResult == null) {
                LogManager.warn(TencentCloudDomainService.class, "login to result is null");
                return;
            }
            // The error field is checked before the code, so an access-denied error shows its
            // notification whatever code came back.
            if (ACCESS_DENIED.equals(loginToResult.getError())) {
                StatusBarService.getInstance().updateState();
                NotificationService.getInstance().showLoginErrInfo(project, LocaleManager.get("ui.login.error.access.denied"), false);
                return;
            }
            // On success, and only then, the selected account becomes current and the token
            // returned by loginTo replaces the refreshed one and is persisted with its expiry.
            if (loginToResult.getCode().equals(CODE_SUCCESS)) {
                this.currAccountInfo = accountInfo;
                String nickName = TextUtils.isEmpty(currAccountInfo.getEnterpriseUserName()) ?
                        currAccountInfo.getNickname() : currAccountInfo.getEnterpriseUserName();

                this.token = loginToResult.getData().getAccessToken();
                // update token info
                updateTokenInfo(loginToResult.getData());
                // silence is false here, so a direct login always notifies unless an
                // account-change callback takes over.
                storeUserInfo(currAccountInfo.getUid(), nickName, currAccountInfo.getEnterpriseId(),
                        this.token, false, accountChangeCallback);
            } else if (loginToResult.getCode().equals(CODE_ERROR_11213)) {
                StatusBarService.getInstance().updateState();
                throw new Exception(String.format("login to failed, code: %s, msg: %s , data: %s",
                        loginToResult.getCode(), loginToResult.getMsg(), loginToResult.getData()));
            } else if(loginToResult.getCode().equals(CODE_ERROR_11216)){
                StatusBarService.getInstance().updateState();
                throw new Exception(String.format("login to failed, code: %s, msg: %s , data: %s",
                        loginToResult.getCode(), loginToResult.getMsg(), loginToResult.getData()));
            } else if(loginToResult.getCode().equals(CODE_ERROR_10081)){
                StatusBarService.getInstance().updateState();
                NotificationService.getInstance().showLoginErrInfo(project, LocaleManager.get("ui.chat.answer.error_login.ip.white_list"), true);
            } else {
                StatusBarService.getInstance().updateState();
                throw new Exception(String.format("login to failed, code: %s, msg: %s , data: %s",
                        loginToResult.getCode(), loginToResult.getMsg(), loginToResult.getData()));
            }
        } catch (Exception e) {
            // The child span is ended before rethrowing, because the success path ends it inside
            // the try.
            TelemetryService.getInstance().endSpan(span);
            throw e;
        } finally {
            // finally runs as soon as the authentication RPC is sent, so the indicator clears
            // before the asynchronous result arrives.
            StatusBarService.getInstance().loading(project, false);
        }
    }
}
