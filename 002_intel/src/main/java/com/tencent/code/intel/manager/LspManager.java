/*
 * Connects the IDE plugin to a language server over JSON-RPC. It runs startup in order
 * (initialize, optional config fetch, product config, then login from saved credentials) and
 * offers several login flows, inline code completion and a few blocking queries. One shared
 * instance, made lazily by getInstance, installs a response interceptor in its constructor. The
 * interceptor sees every server reply and updates the shared authHealthy flag, version notices and
 * the product-change listener. Each completion call records itself as the latest request, and
 * replies from other requests are dropped. A shown reply is kept so later stream replies with the
 * same trace merge into it. A successful login starts a one-minute loop that restarts a dead
 * server and refreshes product config.
 */
package com.tencent.code.intel.manager;

import com.alibaba.fastjson2.JSON;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.tencent.code.intel.action.CheckUpdateAction;
import com.tencent.code.intel.action.CopilotLoginAction;
import com.tencent.code.intel.activity.CopilotLoginActivity;
import com.tencent.code.intel.api.IConnect;
import com.tencent.code.intel.api.ILspService;
import com.tencent.code.intel.bean.item.IdBean;
import com.tencent.code.intel.bean.item.NetworkErrorBean;
import com.tencent.code.intel.bean.item.SelectedCompletionInfo;
import com.tencent.code.intel.bean.product.ProductConfig;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.bean.request.Notification.CancelNfRequest;
import com.tencent.code.intel.bean.request.Notification.InitializedNfRequest;
import com.tencent.code.intel.bean.request.Rpc.ASTImportParseRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.AccessTokenRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.AuthenticationRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.CompletionRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.ConfigRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.DeviceCodeRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.InitializeRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.KnowledgeBaseListRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.OauthRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.ProductConfigRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.ProxyAgentConfigRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.RefreshTokenRpcRequest;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.bean.response.Notification.CompletionProgressNfResponse;
import com.tencent.code.intel.bean.response.Notification.NewVersionNfResponse;
import com.tencent.code.intel.bean.response.Notification.OpenUrlNfResponse;
import com.tencent.code.intel.bean.response.Notification.ProductConfigNfResponse;
import com.tencent.code.intel.bean.response.Notification.ServerLogNfResponse;
import com.tencent.code.intel.bean.response.Notification.UpdateFailNfResponse;
import com.tencent.code.intel.bean.response.Rpc.ASTImportParseRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.AccessTokenRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.AuthenticationRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.CompletionRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.ConfigRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.DeviceCodeRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.InitializeRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.KnowledgeBaseListRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.OAuthRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.ProductConfigRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.ProxyAgentConfigRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.RefreshTokenRpcResponse;
import com.tencent.code.intel.bean.userGuide.UserGuideStepChangeNotifier;
import com.tencent.code.intel.callback.InterceptorCallback;
import com.tencent.code.intel.callback.LspCallback;
import com.tencent.code.intel.callback.LspProgressCallback;
import com.tencent.code.intel.common.InlayAcceptMode;
import com.tencent.code.intel.common.InlayDisplayMode;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.impl.NotificationService;
import com.tencent.code.intel.impl.StatusBarService;
import com.tencent.code.intel.impl.auth.TencentCloudExternalLinkV2Service;
import com.tencent.code.intel.listener.CopilotEditorCaretListener;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.telemetry.TelemetryConstant;
import com.tencent.code.intel.telemetry.TelemetryService;
import com.tencent.code.intel.ui.dialog.CopilotDeviceLoginDialog;
import com.tencent.code.intel.ui.dialog.CopilotLogoutDialog;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.ASTImportNode;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeBase;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.snippets.ASTImportProvider;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.CredentialUtils;
import com.tencent.code.intel.util.JsonRpcUtils;
import com.tencent.code.intel.util.NetworkUtils;
import com.tencent.code.intel.util.PluginUtils;
import com.tencent.code.intel.util.TimeUtils;
import com.tencent.code.intel.util.URLUtils;

import io.opentelemetry.api.trace.Span;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Most public methods send one request and return at once. The outcome is handled in LspCallback
 * overrides, and onFinish overrides usually switch off the status bar loading indicator that the
 * caller switched on.
 */
public class LspManager {
    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that skips the
     * lock never sees a half-built instance.
     */
    private static volatile LspManager singleton;
    /**
     * Latest completion request sent. Its id decides which completion replies are still wanted
     * (see isDiffRequest), and replacing it disposes the previous one.
     */
    private CompletionRpcRequest lastCompletionRpcRequest;
    /**
     * Completion reply currently shown in the editor. Its trace tells later stream replies whether
     * to merge into it or start a new display.
     */
    private CompletionRpcResponse lastCompletionRpcResponse;
    /**
     * Time in milliseconds of the last reopen attempt in handleFileNoOpen. It starts at 0, so the
     * first attempt is never throttled.
     */
    private AtomicLong lastOpenTime = new AtomicLong();
    /**
     * Permissions from the last authenticated login. handleLogin replaces the whole list, and
     * hasCheckVulPermission reads it.
     */
    private List<String> permissions = new ArrayList<>();
    /**
     * Single receiver for product config notifications, replaced by the setter. While it is null,
     * those notifications are ignored.
     */
    private OnProductChangeListener productChangeListener;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static LspManager getInstance() {
        if (singleton == null) {
            synchronized (LspManager.class) {
                if (singleton == null) {
                    singleton = new LspManager();
                }
            }
        }
        return singleton;
    }

    public LspManager() {
        // Removing every interceptor first means constructing again replaces the handler instead
        // of stacking a second one that would process each response twice.
        getLsp().removeAllInterceptor();
        // Called for every server response. Exactly one branch below runs, chosen by the
        // response's concrete type.
        getLsp().addInterceptor(new InterceptorCallback() {
            @Override
            public void response(BaseRequest baseRequest, BaseResponse response) {
                // Every error reply is logged as JSON before dispatch. A serialisation failure is
                // swallowed so logging cannot stop the type handling that follows.
                if (response != null && response.getError() != null) {
                    try {
                        LogManager.warn(LspManager.class, "lsp error response：" + JSON.toJSONString(response));
                    } catch (Exception e) {
                    }
                }
                // Relays each server log line into the plugin log. A null list is skipped.
                if (response instanceof ServerLogNfResponse) {
                    ServerLogNfResponse serverLogNfResponse = (ServerLogNfResponse) response;
                    if (serverLogNfResponse.getServerLog() != null) {
                        for (String serverLog : serverLogNfResponse.getServerLog()) {
                            LogManager.info(LspManager.class, serverLog);
                        }
                    }
                } else if (response instanceof UpdateFailNfResponse) {
                    // Shows a version-check failure only when the server supplied a reason.
                    UpdateFailNfResponse updateFailNfResponse = (UpdateFailNfResponse) response;
                    if (updateFailNfResponse.getReason() != null) {
                        NotificationService.getInstance().versionCheckFail(updateFailNfResponse.getProject(), updateFailNfResponse.getReason());
                    }
                } else if (response instanceof NewVersionNfResponse) {
                    // Handles a silent-update notice from the server. The user's postpone time and
                    // a version comparison decide whether the update notice appears.
                    NewVersionNfResponse newVersionNfResponse = (NewVersionNfResponse) response;
                    if (newVersionNfResponse.getVersion() != null) {
                        LogManager.info(LspManager.class, "silence update：" + newVersionNfResponse.getVersion().toString());
                        String ideVersion = PluginUtils.version();
                        // While the current time is before the postponed time, the notice is
                        // suppressed unless CheckUpdateAction.isCheckManual is set. A manual check
                        // therefore always gets through.
                        long ignoreTime = CopilotSettingsService.getInstance().getIgnoreBeforeUpdateTime();
                        if (System.currentTimeMillis() < ignoreTime && !CheckUpdateAction.isCheckManual) {
                            LogManager.warn(LspManager.class, "can update before:" + TimeUtils.convertMillisToDate(ignoreTime));
                            return;
                        }
                        // 版本不相等才提示升级
                        if (newVersionNfResponse.getVersion() != null && !ideVersion.equals(newVersionNfResponse.getVersion().getVersion())) {
                            String newVersion = newVersionNfResponse.getVersion().getVersion();
                            int result = PluginUtils.compareVersion(newVersion, ideVersion);
                            // Only these two compareVersion results lead to the update notice. Any
                            // other result is ignored.
                            if (result == 1 || result == -2) {
                                NotificationService.getInstance().versionUpdate(newVersionNfResponse.getProject(), newVersionNfResponse.getVersion(), true);
                            }
                        }
                    }
                } else if (response instanceof ProductConfigNfResponse) {
                    // Forwards the new product config to the listener, if one is set.
                    ProductConfigNfResponse productConfigNfResponse = (ProductConfigNfResponse) response;
                    if (productChangeListener != null) {
                        productChangeListener.onProductChange(productConfigNfResponse.getProductConfig());
                    }
                } else if (response instanceof CompletionRpcResponse) {
                    // Completion replies reach this point as well as their own request callback,
                    // so auth health is tracked for every completion, streaming or not.
                    CompletionRpcResponse completionRpcResponse = (CompletionRpcResponse) response;
                    handleCompletionError(completionRpcResponse);
                } else if (response instanceof AuthenticationRpcResponse) {
                    AuthenticationRpcResponse result = (AuthenticationRpcResponse) response;
                    // A confirmed authentication restores health here without a status bar
                    // refresh. The login paths that follow refresh the bar themselves.
                    if (result.getAuthentication() != null && result.getAuthentication().getAuthenticated()) {
                        authHealthy.set(true);
                    }
                } else if (response instanceof OpenUrlNfResponse) {
                    OpenUrlNfResponse result = (OpenUrlNfResponse) response;
                    if (result.getUrl() != null && !TextUtils.isEmpty(result.getUrl().getUrl())) {
                        // The URL is opened on the UI thread. A null or empty URL is ignored.
                        ThreadManager.getInstance().runUiThread(() -> URLUtils.browse(result.getUrl().getUrl()));
                    }
                } else if (response instanceof OAuthRpcResponse) {
                    OAuthRpcResponse result = (OAuthRpcResponse) response;
                    // An OAuth reply carrying a non-empty token also counts as healthy auth.
                    if (result.getOAth() != null && !TextUtils.isEmpty(result.getOAth().getToken())) {
                        authHealthy.set(true);
                    }
                }
            }
        });
    }

    /**
     * Uses authHealthy as a two-state switch so each outage is reported once. A good completion
     * flips false to true and refreshes the status bar. A 401 or 403 network error flips true to
     * false and notifies. While the flag is false, further errors return early. Example: three 401
     * replies in a row notify only on the first, and the next completion with non-empty insert
     * text restores health.
     */
    private void handleCompletionError(CompletionRpcResponse completionRpcResponse) {
        NetworkErrorBean errorData = completionRpcResponse.getErrorData();
        Project project = completionRpcResponse.getProject();
        // Without a project nothing can be notified, so the method returns before authHealthy is
        // read or changed.
        if (project == null) {
            return;
        }
        // A completion counts as good only when it has no error data, a non-empty completion list
        // and non-empty insert text in its first entry.
        try {
            // 判断补齐是否正常
            if (errorData == null && completionRpcResponse.getCompletion() != null && !CollectionUtils.isEmpty(completionRpcResponse.getCompletion().getCompletions())
                    && !TextUtils.isEmpty(completionRpcResponse.getCompletion().getCompletions().get(0).getInsertText())) {
                // 之前报错，恢复后改变图标
                if (!authHealthy.get()) {
                    // The status bar is refreshed only on the false-to-true change, not after
                    // every good completion.
                    authHealthy.set(true);
                    StatusBarService.getInstance().updateState();
                }
                return;
            }
            // 无错误信息，或之前已经报过错，不再处理
            if (errorData == null || !authHealthy.get()) {
                return;
            }
            // Only network errors with status 401 or 403 change auth health. Other errors go
            // straight to the warn log below.
            if (errorData.isNetworkError() && (errorData.getHttpStatusCode() == LspService.ERROR_AUTH || errorData.getHttpStatusCode() == LspService.ERROR_AUTHOR)) {
                authHealthy.set(false);
                StatusBarService.getInstance().updateState();
                // In GF auth mode the user is notified with a token error, unless the 401 did not
                // come from the server and the diagnostic switch is on. In that case only a
                // console line is written. Other modes hand the error code to tokenExpired for a
                // forced re-login.
                if (ProductService.getInstance().isGFAuth()) {
                    // 非服务端的401错误，提示前尝试判断是否是网络问题
                    if (errorData.isNonServerResponse() && ProductService.getInstance().isServerResponseDiagnosticEnabled()) {
                        LogManager.console(LspManager.class, "Non-authorized server response received. Possibly a network proxy issue.", Level.INFO);
                    } else {
                        NotificationService.getInstance().tokenErr(project);
                    }
                } else {
                    // The error code comes from errorInfo, not from the HTTP status checked above.
                    int code = errorData.getErrorInfo().getCode();
                    tokenExpired(project, true, code);
                }
            }
            // Logged for every error seen while healthy, including errors that are not auth
            // errors.
            LogManager.warn(LspManager.class, "Completion error:" + errorData.getStack());
        } catch (Exception e) {
            // Any exception during this handling is logged, so a malformed reply cannot break the
            // interceptor.
            LogManager.warn(LspManager.class, "handleCompletionError:" + e.toString());
        }
    }
    /**
     * Re-authenticates from stored credentials. If the stored pair is missing or incomplete, it
     * logs out. If access or refresh token is missing, it authenticates with the stored password.
     * Otherwise it does an OAuth login with the saved tokens. Success on either path resets auth
     * health and the status bar, and failure logs out.
     */
    private void tryReLogin(Project project) {
        String[] token = CredentialUtils.load(CredentialUtils.getCredentialKey());
        // The stored array must hold at least a user and a password. A one-element result such as
        // {"user"} leads straight to logout.
        if (token == null || token.length <= 1 || TextUtils.isEmpty(token[0]) || TextUtils.isEmpty(token[1])) {
            CopilotLogoutDialog.logout(project, true);
            return;
        }
        // This path uses the password token[1], not the separate access and refresh tokens.
        if (TextUtils.isEmpty(CredentialUtils.getAccessToken()) || TextUtils.isEmpty(CredentialUtils.getRefreshToken())) {
            AuthenticationRpcRequest authenticationRpcRequest = AuthenticationRpcRequest.getAuthenticationRpcRequest(project, token[0], token[1]);
            getLsp().gfAuthentication(authenticationRpcRequest, new LspCallback<AuthenticationRpcResponse>() {
                @Override
                public void onSuccess(AuthenticationRpcResponse result) {
                    LogManager.warn(LspManager.class, "gfAuthentication:" + result.toString());
                    //复位，取高可用状态
                    authHealthy.set(true);
                    StatusBarService.getInstance().updateState();
                }

                @Override
                public void onFailed(int code, String msg, Object data, AuthenticationRpcResponse result) {
                    CopilotLogoutDialog.logout(project, true);
                }
            });
            return;
        }
        // Both tokens are known to be non-empty here because of the check above.
        String accessToken = CredentialUtils.getAccessToken();
        String refreshTokenToken = CredentialUtils.getRefreshToken();
        LspService.getInstance().gfOauthLogin(OauthRpcRequest.getOauthRpcRequest(project, token[0], accessToken, refreshTokenToken),
                new LspCallback<OAuthRpcResponse>() {
                    @Override
                    public void onSuccess(OAuthRpcResponse result) {
                        LogManager.warn(LspManager.class, "gfOauthLogin success");
                        //复位，取高可用状态
                        authHealthy.set(true);
                        StatusBarService.getInstance().updateState();
                    }

                    @Override
                    public void onFailed(int code, String msg, Object data, OAuthRpcResponse result) {
                        CopilotLogoutDialog.logout(project, true);
                    }
                });
    }


    /**
     * The auth manager is built and run on the UI thread. setAuthService is called before reLogin,
     * the same order used wherever this manager is created in this class.
     */
    private void tokenExpired(Project project, boolean isForce, int code) {
        ThreadManager.getInstance().runUiThread(() -> {
            TencentCloudAuthManager authManager = new TencentCloudAuthManager(project);
            authManager.setAuthService();
            authManager.reLogin(isForce, code);
        });
    }

    /**
     * Both conditions must hold. A user who is logged in but whose last completion got a 401
     * counts as unhealthy.
     */
    public boolean isLoginHealthy() {
        return GFCopilotService.getInstance().getCopilotLoginState().get() && authHealthy.get();
    }

    public void setLoginHealthy(boolean isHealthy) {
        this.authHealthy.set(isHealthy);
    }

    /**
     * Startup entry point, which turns the loading indicator on. On success it records initialize
     * state 1, sends the initialized notification, then fetches product config either directly or
     * after a config fetch. On failure it records -1, stops loading and shows a notice on the UI
     * thread. On the success path, loading is switched off later by getProduction's onFinish.
     */
    public void initialize(Project project, boolean silence) {
        StatusBarService.getInstance().loading(project, true);
        getLsp().initialize(InitializeRpcRequest.getInitializeRpcRequest(31000, project), new LspCallback<InitializeRpcResponse>() {
            @Override
            public void onSuccess(InitializeRpcResponse result) {
                GFCopilotService.getInstance().getInitialize().set(1);
                // init 成功
                LogManager.info(CopilotLoginActivity.class, "initialize success then send initialized open document");
                // The initialized notification goes out before any other request, following the
                // LSP handshake order of initialize then initialized.
                LspManager.getLsp().initialized(new InitializedNfRequest(result.getProject()), null);
                // Without credential store support, the server's stored config is read first so it
                // can serve as backup keys.
                if (CredentialUtils.isSupport()) {
                    getProduction(project, silence);
                } else {
                    getConfigAndLogin(project, silence);
                }
            }

            @Override
            public void onFailed(int code, String msg, Object data, InitializeRpcResponse result) {
                LogManager.warn(CopilotLoginActivity.class, "initialize--failed:" + msg);
                GFCopilotService.getInstance().getInitialize().set(-1);
                StatusBarService.getInstance().loading(project, false);
                ThreadManager.getInstance().runUiThread(() -> NotificationService.getInstance().initializeFail(project));
            }
        });
    }

    /**
     * Reads user, token and refresh token from the server config and keeps them as backup keys.
     * getProduction runs from onFinish, so product config and login follow whether or not this
     * fetch succeeds.
     */
    private void getConfigAndLogin(Project project, boolean silence) {
        getLsp().gfConfig(ConfigRpcRequest.getConfigRpcRequest(new ConfigRpcResponse.Config(), project),
                new LspCallback<ConfigRpcResponse>() {
                    @Override
                    public void onSuccess(ConfigRpcResponse result) {
                        LogManager.info(CopilotLoginActivity.class, "gfConfig success");
                        if (result.getConfig() != null) {
                            String user = result.getConfig().getUser();
                            String token = result.getConfig().getToken();
                            String refreshToken = result.getConfig().getRefreshToken();
                            // The user must be non-blank and the token non-empty. The refresh
                            // token is added only when present, so the backup array holds either
                            // two or three entries.
                            if (!TextUtils.isBlank(user) && !TextUtils.isEmpty(token)) {
                                if (!TextUtils.isEmpty(refreshToken)) {
                                    CredentialUtils.setBackUpKeys(new String[]{user, token, refreshToken});
                                } else {
                                    CredentialUtils.setBackUpKeys(new String[]{user, token});
                                }
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        getProduction(project, silence);
                    }
                });
    }

    /**
     * Runs after a successful initialize. It loads product config, starts telemetry, re-registers
     * open editors and updates the tool window. It then picks a login strategy from the saved
     * credentials and the auth mode.
     */
    private void getProduction(Project project, boolean silence) {
        //初始化成功再去获取配置信息
        getLsp().gfProductConfig(ProductConfigRpcRequest.getProductConfigRpcRequest(project, true), new LspCallback<ProductConfigRpcResponse>() {
            @Override
            public void onSuccess(ProductConfigRpcResponse result) {
                // The auth mode checks below run only after this config is loaded.
                ProductService.getInstance().loadProductConfig(result.getProductConfig());
                // 初始化telemetry
                TelemetryService.getInstance().initClient();
                // The saved credentials are user at index 0 and password or token at index 1.
                String[] token = CredentialUtils.load(CredentialUtils.getCredentialKey());
                LspManager.getInstance().editorReCreate(project);

                CopilotToolWindowFactory.onPluginStatusChange(null, true, false);
                // With saved credentials there are three paths: GF auth without OAuth tokens does
                // a password login, GF auth with tokens does a silent OAuth login, and any other
                // mode refreshes through the auth manager. Without credentials, custom-token auth
                // logs in automatically, and otherwise the user gets a login tip.
                if (token != null && token.length > 1 && !TextUtils.isEmpty(token[0]) && !TextUtils.isEmpty(token[1])) {
                    // 获取最新的登录策略和逻辑
                    if (ProductService.getInstance().isGFAuth()) {
                        if (TextUtils.isEmpty(CredentialUtils.getAccessToken()) || TextUtils.isEmpty(CredentialUtils.getRefreshToken())) {
                            // The callback only switches off loading. handleLogin calls onFinish
                            // on both its outcomes.
                            LspManager.getInstance().login(project, token[0], token[1], silence, new LspCallback<BaseResponse>() {
                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    StatusBarService.getInstance().loading(project, false);
                                }
                            });
                        } else {
                            String accessToken = CredentialUtils.getAccessToken();
                            String refreshTokenToken = CredentialUtils.getRefreshToken();
                            LspManager.getInstance().pkceLoginSilence(project, token[0], accessToken, refreshTokenToken);
                        }
                    } else {
                        TencentCloudAuthManager tencentCloudAuthManager = new TencentCloudAuthManager(project);
                        tencentCloudAuthManager.setAuthService();
                        tencentCloudAuthManager.refreshToken(token[0], token[1], silence);
                    }
                } else {
                    // With no saved credentials, custom-token products start a login through the
                    // auth manager.
                    if (ProductService.getInstance().isCustomTokenAuth()) {
                        TencentCloudAuthManager tencentCloudAuthManager = new TencentCloudAuthManager(project);
                        tencentCloudAuthManager.setAuthService();
                        tencentCloudAuthManager.login();
                    } else {
                        NotificationService.getInstance().loginTips(project, LocaleManager.get("welcome_please_login"));
                    }
                }
            }

            // A failed product config fetch is only logged, and no login is attempted.
            @Override
            public void onFailed(int code, String msg, Object data, ProductConfigRpcResponse result) {
                LogManager.warn(LspService.class, "get product config error:" + msg);
            }

            // Switches off the loading indicator that initialize turned on, on both success and
            // failure.
            @Override
            public void onFinish() {
                StatusBarService.getInstance().loading(project, false);
            }
        });
    }

    /**
     * Logs in silently with saved OAuth tokens. A reply with a non-empty token stores the new
     * tokens through loginResult without a notice. A reply without a token is treated as a
     * failure.
     */
    public void pkceLoginSilence(Project project, String user, String token, String refreshToken) {
        // 使用已保存的令牌静默登录
        StatusBarService.getInstance().loading(project, true);
        LspService.getInstance().gfOauthLogin(OauthRpcRequest.getOauthRpcRequest(project, user, token, refreshToken), new LspCallback<OAuthRpcResponse>() {
            @Override
            public void onFinish() {
                StatusBarService.getInstance().loading(project, false);
            }

            @Override
            public void onSuccess(OAuthRpcResponse oauthResult) {
                if (oauthResult.getOAth() != null && !TextUtils.isEmpty(oauthResult.getOAth().getToken())) {
                    // The stored password is rebuilt from the refreshed access and refresh tokens,
                    // so the next startup uses the new ones.
                    loginResult(project, true, user, CredentialUtils.buildPassword(oauthResult.getOAth().getToken(), oauthResult.getOAth().getRefreshToken()));
                } else {
                    // Calling onFailed directly sends an empty-token reply through the same
                    // logging and error handling as a real failure.
                    onFailed(-1, LocaleManager.get("ui.chat.answer.error.auth"), null, oauthResult);
                }
            }

            @Override
            public void onFailed(int code, String msg, Object data, OAuthRpcResponse result) {
                // Only failures that carry error data can mark auth unhealthy (through
                // handleLoginErrorData). Others are only logged.
                LogManager.warn(LspService.class, "gfOauthLogin token error" + msg);
                if (result != null && result.getErrorData() != null) {
                    handleLoginErrorData(project, result.getErrorData());
                } else {
                    LogManager.warn(LspManager.class, "Login error:" + msg);
                }
            }
        });
    }

    /**
     * Uses the device-code dialog when the device OAuth setting is on, and the browser OAuth flow
     * otherwise.
     */
    public void gfLogin(Project project) {
        if (CopilotSettingsService.getInstance().isDeviceOauthEnable()) {
            CopilotLoginAction.showLoginDialog(project, true);
        } else {
            oauhLogin(project);
        }
    }

    /**
     * Starts an interactive OAuth login. Empty user and tokens mean there is no saved state to
     * reuse.
     */
    public void oauhLogin(Project project) {
        StatusBarService.getInstance().loading(project, true);
        LspService.getInstance().gfOauthLogin(OauthRpcRequest.getOauthRpcRequest(project, "", "", ""), new LspCallback<OAuthRpcResponse>() {
            @Override
            public void onFinish() {
                StatusBarService.getInstance().loading(project, false);
            }

            @Override
            public void onSuccess(OAuthRpcResponse oauthResult) {
                if (oauthResult.getOAth() != null && !TextUtils.isEmpty(oauthResult.getOAth().getToken())) {
                    // Stored as access and refresh token joined by "/". For example, "abc" and
                    // "def" become "abc/def", which saveConfig splits again.
                    String saveToken = oauthResult.getOAth().getToken() + "/" + (oauthResult.getOAth().getRefreshToken() == null ? "" : oauthResult.getOAth().getRefreshToken());
                    loginResult(project, false, oauthResult.getOAth().getUsername(), saveToken);
                    // 登录成功时，自动对焦到ide
                    ThreadManager.getInstance().executeDelay(500, () -> {
                        // Brings the IDE to the front 500 ms after a successful browser login. The
                        // null return only satisfies the delayed task's signature.
                        PluginUtils.openIDE();
                        return null;
                    });
                } else {
                    onFailed(-1, LocaleManager.get("ui.chat.answer.error.auth"), null, oauthResult);
                }
            }

            // Restarts the language server if it is dead, then asks the user whether to retry.
            // Choosing OK starts a completely new oauhLogin.
            @Override
            public void onFailed(int code, String msg, Object data, OAuthRpcResponse result) {
                // 最后再重启一次
                if (!LspService.getInstance().isLanguageServerAlive()) {
                    // Started before the retry dialog, so a retry has a live server to talk to.
                    LspService.getInstance().startupLanguageServer(project, true);
                }
                //oauth失败弹窗，并重试
                ThreadManager.getInstance().runUiThreadSave(() -> {
                    // Button 0 is the default. Messages.OK corresponds to that first button.
                    int resultValue = Messages.showDialog(project, LocaleManager.get("login_fail_for_reason_and_force", msg),
                            LocaleManager.get("log_in"), new String[]{LocaleManager.get("ok"), LocaleManager.get("cancel")},
                            0, Messages.getErrorIcon());
                    // Each confirmation retries with a fresh request, with no limit on retries
                    // while the user keeps choosing OK.
                    if (resultValue == Messages.OK) {
                        oauhLogin(project);
                    }
                });
            }
        });
    }

    /**
     * Success path for OAuth logins. It follows handleLogin's success steps but does not set
     * permissions. The login-finished event is published before the config loop starts, and
     * beginConfigLoopTask stops any previous loop first.
     */
    private void loginResult(Project project, boolean silence, String user, String token) {
        // Login state is set before saveConfig and the status bar update, so the bar reflects the
        // new state.
        GFCopilotService.getInstance().getCopilotLoginState().set(true);
        if (!silence) {
            NotificationService.getInstance().loggedIn(project, LocaleManager.get("logged_in"));
        }
        getInstance().saveConfig(project, user, token);
        LogManager.info(LspService.class, "login success");
        StatusBarService.getInstance().updateState();
        GFCopilotService.getInstance().getCopilotChatPermission().set(true);
        // 更新toolWindow
        CopilotToolWindowFactory.onPluginStatusChange(null, true, true);
        // 通知用户引导：登录完成
        project.getMessageBus()
                .syncPublisher(UserGuideStepChangeNotifier.TOPIC)
                .onLoginFinished();
        // 启动定时读取插件配置
        beginConfigLoopTask(project);
        loadProductConfig(project);
    }

    /**
     * Returns true as soon as the device-code request is sent, not when login completes. It
     * returns false only if sending threw. Loading is switched off in onFinish, whatever the
     * result.
     */
    public boolean loginDeviceCode(@NotNull Project project, boolean force) {
        try {
            StatusBarService.getInstance().loading(project, true);
            DeviceCodeRpcRequest deviceCodeRpcRequest = DeviceCodeRpcRequest.getDeviceCodeRpcRequest(force, project);
            getLsp().gfDeviceCode(deviceCodeRpcRequest, new LspCallback<DeviceCodeRpcResponse>() {
                @Override
                public void onSuccess(DeviceCodeRpcResponse result) {
                    ThreadManager.getInstance().runUiThread(() -> {
                        // Only if the user confirms the device-code dialog is the verification
                        // page opened and polling started one second later.
                        if (CopilotDeviceLoginDialog.showDeviceLogin(project, result.getDeviceCode())) {
                            URLUtils.browse(result.getDeviceCode().getVerificationUri());
                            // 异步查询是否绑定
                            ThreadManager.getInstance().executeDelay(1000, () -> {
                                getAccessToken(project, result.getDeviceCode());
                                return null;
                            });
                        }
                    });
                }

                // Restarts the server if it is dead. If the user confirms, it reopens the login
                // dialog instead of retrying the request directly.
                @Override
                public void onFailed(int code, String msg, Object data, DeviceCodeRpcResponse result) {
                    // 最后再重启一次
                    if (!LspService.getInstance().isLanguageServerAlive()) {
                        LspService.getInstance().startupLanguageServer(project, true);
                    }
                    //获取设备码失败弹窗，并重试
                    ThreadManager.getInstance().runUiThreadSave(() -> {
                        int resultValue = Messages.showDialog(project, LocaleManager.get("login_fail_for_reason_and_force", msg),
                                LocaleManager.get("get_device_code"), new String[]{LocaleManager.get("ok"), LocaleManager.get("cancel")},
                                0, Messages.getErrorIcon());
                        if (resultValue == Messages.OK) {
                            CopilotLoginAction.showLoginDialog(project, true);
                        }
                    });
                }

                @Override
                public void onFinish() {
                    // super.onFinish runs before the indicator is cleared.
                    super.onFinish();
                    StatusBarService.getInstance().loading(project, false);
                }
            });
            return true;
        } catch (Exception e) {
            LogManager.warn(LspManager.class, "loginDeviceCode:" + e.toString());
        }
        return false;
    }

    /**
     * Polls the server for the token bound to the device code inside a cancellable progress task.
     * The task's thread waits in one-second steps until the request finishes, the user cancels, an
     * exception occurs or request.getTimeout() passes. A success logs in, with notice, using the
     * returned username and access token.
     */
    private void getAccessToken(Project project, DeviceCodeRpcResponse.DeviceCode deviceCode) {
      String title = LocaleManager.get("get_auth");
      String tips = LocaleManager.get("input_device_code_in_verify_url", deviceCode.getUserCode());
      // 申请自动绑定
      AccessTokenRpcRequest request = AccessTokenRpcRequest.getAccessTokenRpcRequest(project, deviceCode);
      try {
        // ProgressManager.run shows the progress dialog titled with get_auth and returns after
        // compute ends.
        ProgressManager.getInstance().run(new Task.WithResult<Object, Exception>(project, title, true) {
          @Override
          protected Object compute(@NotNull ProgressIndicator indicator) {
            indicator.setText2(tips);
            // Set only by onFinish. It is the only way the wait loop learns that the server
            // request has ended.
            AtomicBoolean isFinish = new AtomicBoolean(false);
            IConnect connect = getLsp().gfAccessToken(request, new LspCallback<AccessTokenRpcResponse>() {
              @Override
              public void onSuccess(AccessTokenRpcResponse result) {
                // Logs in with notice and no callback, using the access token as the password.
                LspManager.getInstance().login(project, result.getAccessToken().getUsername(),
                    result.getAccessToken().getAccessToken(), false, null);
              }

              @Override
              public void onFailed(int code, String msg, Object data, AccessTokenRpcResponse result) {
                // Cancelled polling is only logged. Code -2 is also silent, and every other code
                // shows an error dialog with the server's message.
                if (code == -10000) { // 轮询被取消
                  LogManager.warn(LspManager.class, "\u8f6e\u8be2\u88ab\u53d6\u6d88\u4e86\uff1a" + msg);
                } else if (code != -2) {
                  // 通知
                  ThreadManager.getInstance().runUiThread(
                      () -> Messages.showMessageDialog(project, msg, title, Messages.getErrorIcon()));
                }
              }

              @Override
              public void onFinish() {
                super.onFinish();
                isFinish.set(true);
              }
            });
            // Deadline from the request's timeout. If getTimeout returned 60000, the loop would
            // check the finish flag about 60 times, one second apart.
            long finishTime = System.currentTimeMillis() + request.getTimeout();
            while (System.currentTimeMillis() < finishTime) {
              if (isFinish.get()) {
                LogManager.info(LspManager.class, "gfAccessToken:\u6b63\u5e38\u9000\u51fa");
                break;
              }
              int sleepTime = 1000;
              try {
                // Checks for user cancellation before each sleep. It throws
                // ProcessCanceledException even when such checks are disabled, so a cancel ends
                // the wait within a second.
                ProgressIndicatorUtils.checkCancelledEvenWithPCEDisabled(indicator);
                Thread.sleep(sleepTime);
              } catch (Exception cause) {
                // Either kind of exception cancels the server-side polling, so no request is left
                // running after the dialog closes.
                if (cause instanceof ProcessCanceledException) {
                  // 用户取消
                  connect.cancel(project);
                  LogManager.warn(LspManager.class, "\u7528\u6237\u53d6\u6d88\uff0c\u5f02\u5e38\u9000\u51fa\uff0c\u53d6\u6d88\u8f6e\u8be2");
                } else {
                  LogManager.warn(LspManager.class, "\u5176\u4ed6\u5f02\u5e38\uff0c\u5f02\u5e38\u9000\u51fa\uff0c\u53d6\u6d88\u8f6e\u8be2");
                  // 防止程序异常，停止轮询
                  connect.cancel(project);
                }
                break;
              }
            }
            // True only when the loop ran out of time. A normal finish or an exception break ends
            // before the deadline, so they are not cancelled twice.
            if (System.currentTimeMillis() >= finishTime) {
              connect.cancel(project);
              LogManager.warn(LspManager.class, "\u8d85\u65f6\u4e3b\u52a8\u9000\u51fa\u8f6e\u8be2");
            }
            return null;
          }

        });
      } catch (Exception e) {
        // If the task itself fails, a cancel notification is sent using the request id, because no
        // connection object is available here.
        LogManager.warn(LspManager.class, "\u5f02\u5e38\u884c\u4e3a\uff0c\u9000\u51fa\u8f6e\u8be2\uff1a" + e.toString());
        // 防止程序异常，停止轮询
        getLsp().cancel(new CancelNfRequest(project, new IdBean(request.getId())), null);
      }
    }


    /**
     * Registers every open text editor with the service again. getProduction calls it after
     * loading config so already-open files reach the server. Non-text editors are skipped, and a
     * null or disposed project does nothing.
     */
    public void editorReCreate(Project project) {
        if (project == null || project.isDisposed()) {
            return;
        }
        try {
            FileEditor[] editors = FileEditorManager.getInstance(project).getAllEditors();
            for (FileEditor fileEditor : editors) {
                if (fileEditor instanceof TextEditor) {
                    Editor editor = ((TextEditor) fileEditor).getEditor();
                    // handleFileNoOpen calls the same editorCreated, after editorReleased, to
                    // reopen a single file.
                    GFCopilotService.getInstance().editorCreated(editor);
                }
            }
        } catch (Exception e) {
            LogManager.warn(getClass(), "editorReCreate-error:" + e.toString());
        }
    }

    /**
     * Static shortcut used throughout, including inside callbacks that have no instance reference.
     */
    public static ILspService getLsp() {
        return LspService.getInstance();
    }

    /**
     * All four accessors synchronize on this instance, so reading and replacing the stored request
     * or reply cannot interleave.
     */
    public synchronized CompletionRpcRequest getLastCompletionRpcRequest() {
        return lastCompletionRpcRequest;
    }

    /**
     * The previous request is disposed before being replaced. Passing null clears it, which
     * showInlay does so later stream replies are not treated as stale.
     */
    public synchronized void setLastCompletionRpcRequest(CompletionRpcRequest lastCompletionRpcRequest) {
        if (this.lastCompletionRpcRequest != null) {
            this.lastCompletionRpcRequest.dispose();
        }
        this.lastCompletionRpcRequest = lastCompletionRpcRequest;
    }

    public synchronized CompletionRpcResponse getLastCompletionRpcResponse() {
        return lastCompletionRpcResponse;
    }

    /**
     * Disposes the previous reply and its request, then stores response.deepCopy() rather than the
     * response itself. Passing null only clears.
     */
    public synchronized void setLastCompletionRpcResponse(CompletionRpcResponse response) {
        if (lastCompletionRpcResponse != null) {
            lastCompletionRpcResponse.dispose();
            if (lastCompletionRpcResponse.getRequest() != null) {
                lastCompletionRpcResponse.getRequest().dispose();
            }
        }
        if(response == null) {
            lastCompletionRpcResponse=null;
        } else {
            lastCompletionRpcResponse = response.deepCopy();
        }
    }


    /**
     * Non-streaming completion. The request is recorded as the latest before it is sent. A
     * successful reply is shown directly. An error reply goes to handleFileNoOpen, which may
     * reopen the file on the server.
     */
    public void codeCompletion(Editor editor, boolean isTrigger, String path, int line, int column, int indentSize, String languageId, int eol, String prompt, String trace) {
        CompletionRpcRequest completionRpcRequest = CompletionRpcRequest.getCompletionRpcRequest(false, isTrigger, editor, editor.getProject(), path, line, column, indentSize, languageId, eol, prompt, trace, null);
        getInstance().setLastCompletionRpcRequest(completionRpcRequest);
        getLsp().gfCompletions(completionRpcRequest, new LspCallback<CompletionRpcResponse>() {
            @Override
            public void onSuccess(CompletionRpcResponse result) {
                if (result.getError() == null) {
                    showInlay(result);
                    Project project = result.getProject();
                    CopilotToolWindowFactory.onCompleteChange(project);
                } else {
                    handleFileNoOpen(completionRpcRequest, result);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                StatusBarService.getInstance().loading(editor.getProject(), false);
            }
        });
        // Loading is turned on after the send call. onFinish turns it off.
        StatusBarService.getInstance().loading(editor.getProject(), true);
    }

    /**
     * Streaming completion. The request is recorded as the latest, text around the caret is
     * captured, and a telemetry root span is linked to the request. Each reply is checked for
     * staleness, then merged into or replacing the shown completion.
     */
    public void codeStreamCompletion(Editor editor, boolean isTrigger, String path, int line, int column, int indentSize, String languageId, int eol, String prompt, String trace, SelectedCompletionInfo completionInfo, int offset) {
        CompletionRpcRequest completionRpcRequest = CompletionRpcRequest.getCompletionRpcRequest(true, isTrigger, editor, editor.getProject(), path, line, column, indentSize, languageId, eol, prompt, trace, completionInfo);
        getInstance().setLastCompletionRpcRequest(completionRpcRequest);

        // Three lines before and after the offset are captured now, while they still match the
        // text the request was built from. They are attached to each successful reply.
        String prefixShort = CopilotEditorUtils.getLinesTextBeforeCaret(editor, offset, 3);
        String suffixShort = CopilotEditorUtils.getLinesTextAfterCaret(editor, offset, 3);

        // When a span exists, its trace and span ids go into the request so the server's spans
        // join the same trace. The span ends in onFinish.
        Span rootSpan = TelemetryService.getInstance().createRootSpan(TelemetryConstant.SPAN_NAME.COMPLETION_CLIENT.name);
        if (rootSpan != null && rootSpan.getSpanContext() != null) {
            completionRpcRequest.getParams().setTrace(rootSpan.getSpanContext().getTraceId());
            completionRpcRequest.getParams().getExtOptions().setSpanId(rootSpan.getSpanContext().getSpanId());
        }

        getLsp().gfStreamCompletions(completionRpcRequest, new LspProgressCallback<CompletionRpcResponse, CompletionProgressNfResponse>() {
            @Override
            public void onSuccess(CompletionRpcResponse result) {
                // Replies to a superseded request are dropped before anything is shown or merged.
                if (isDiffRequest(result)) {
                    return;
                }
                
                if (result.getError() == null) {
                    result.getCompletion().setPrefixShort(prefixShort);
                    result.getCompletion().setSuffixShort(suffixShort);

                    LogManager.info(LspManager.class, "codeStreamCompletion-onSuccess");
                    mergeAndShowCompletion(editor.getProject(), result);
                    // An enterprise id in the reply triggers an automatic account switch through
                    // the external-link-v2 service, but only when that mode is on.
                    String enterpriseId = result.getCompletion().getEnterpriseId();
                    if (!TextUtils.isEmpty(enterpriseId) && ProductService.getInstance().isExternalLinkV2()) {
                        TencentCloudExternalLinkV2Service service = new TencentCloudExternalLinkV2Service(editor.getProject());
                        service.autoSwitchAccount(enterpriseId);
                    }
                } else {
                    handleFileNoOpen(completionRpcRequest, result);
                }
            }

            // Partial progress is ignored. Only final replies are merged and shown.
            @Override
            public void onProgress(CompletionProgressNfResponse progress) {
            }

            @Override
            public void onFailed(int code, String msg, Object data, CompletionRpcResponse result) {
                // Failures get the same reopen attempt as error replies.
                super.onFailed(code, msg, data, result);
                handleFileNoOpen(completionRpcRequest, result);
            }

            @Override
            public void onFinish() {
                // Stops loading and ends the telemetry span once the request is done, whatever the
                // outcome.
                super.onFinish();
                StatusBarService.getInstance().loading(editor.getProject(), false);
                TelemetryService.getInstance().endSpan(rootSpan);
            }
        });
        StatusBarService.getInstance().loading(editor.getProject(), true);
    }

    /**
     * Stale only when both the latest request and the reply's request exist and their ids differ.
     * Example: latest id 7 and a reply for id 6 is stale. If showInlay cleared the latest request
     * to null, every reply passes, so the rest of the shown stream can still merge.
     */
    private boolean isDiffRequest(CompletionRpcResponse response) {
        // 响应不属于最近一次请求时忽略
        CompletionRpcRequest lastRequest = getInstance().getLastCompletionRpcRequest();
        if (lastRequest != null) {
            if (response != null && response.getRequest() != null && !lastRequest.getId().equals(response.getRequest().getId())) {
                LogManager.info(LspManager.class, "isDiffRequest:true");
                return true;
            }
        }
        return false;
    }

    /**
     * Two steps: exchange the refresh token for a new access token, then authenticate the name
     * with it. Every failure logs out and reports to the callback with onFailed followed by
     * onFinish.
     */
    public void refreshAndLogin(Project project, String name, String token, boolean silence, LspCallback<BaseResponse> callback) {
        // refresh_token换token
        getLsp().gfRefreshToken(RefreshTokenRpcRequest.getRefreshTokenRpcRequest(project, name, token), new LspCallback<RefreshTokenRpcResponse>() {
            @Override
            public void onSuccess(RefreshTokenRpcResponse result) {
                // access_token
                if (result != null && result.getRefreshToken() != null && !TextUtils.isEmpty(result.getRefreshToken().getAccessToken())) {
                    String newToken = result.getRefreshToken().getAccessToken();
                    // 替换 login 前的 user token
                    AuthenticationRpcRequest authenticationRpcRequest = AuthenticationRpcRequest.getAuthenticationRpcRequest(project, name, newToken);
                    getLsp().gfAuthentication(authenticationRpcRequest, new LspCallback<AuthenticationRpcResponse>() {
                        @Override
                        public void onSuccess(AuthenticationRpcResponse result) {
                            // handleLogin saves the new access token, not the refresh token that
                            // was passed in.
                            handleLogin(project, name, newToken, silence, result, callback);
                        }

                        @Override
                        public void onFailed(int code, String msg, Object data, AuthenticationRpcResponse result) {
                            CopilotLogoutDialog.logout(project, true);
                            if (callback != null) {
                                callback.onFailed(code, msg, data, result);
                                callback.onFinish();
                            }
                        }
                    });
                } else {
                    // A reply without an access token counts as failure, with code -1 and an empty
                    // message.
                    CopilotLogoutDialog.logout(project, true);
                    if (callback != null) {
                        callback.onFailed(-1, "", null, result);
                        callback.onFinish();
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg, Object data, RefreshTokenRpcResponse result) {
                // A refresh failure logs out before the callback hears about it.
                CopilotLogoutDialog.logout(project, true);
                if (callback != null) {
                    callback.onFailed(code, msg, data, result);
                    callback.onFinish();
                }
            }
        });
    }


    /**
     * Authenticates with name and token. handleLogin checks the authenticated flag itself.
     * Transport failures with error data can mark auth unhealthy, and other failures are only
     * logged.
     */
    public void login(Project project, String name, String token, boolean silence, LspCallback<BaseResponse> callback) {
        AuthenticationRpcRequest authenticationRpcRequest = AuthenticationRpcRequest.getAuthenticationRpcRequest(project, name, token);
        getLsp().gfAuthentication(authenticationRpcRequest, new LspCallback<AuthenticationRpcResponse>() {
            @Override
            public void onSuccess(AuthenticationRpcResponse result) {
                handleLogin(project, name, token, silence, result, callback);
            }

            @Override
            public void onFailed(int code, String msg, Object data, AuthenticationRpcResponse result) {
                if (result != null && result.getErrorData() != null) {
                    handleLoginErrorData(project, result.getErrorData());
                } else {
                    LogManager.warn(LspManager.class, "Login error:" + msg);
                }
            }
        });
    }

    /**
     * Only 401 or 403 notifies and marks auth unhealthy, and the status bar is refreshed. Unlike
     * handleCompletionError, there is no check of the previous state, so every failed login with
     * these codes notifies.
     */
    private void handleLoginErrorData(Project project, @NotNull NetworkErrorBean errorBean) {
        if (errorBean.getCode() == LspService.ERROR_AUTH || errorBean.getCode() == LspService.ERROR_AUTHOR) {
            NotificationService.getInstance().tokenErr(project);
            authHealthy.set(false);
            StatusBarService.getInstance().updateState();
        }
        LogManager.warn(LspManager.class, "Login error:" + errorBean.getStack());
    }

    /**
     * Combines stream replies. A reply whose trace matches the shown reply adds its new
     * completions by id. A reply with a new trace replaces the display. An empty reply clears the
     * display unless it belongs to the shown trace.
     */
    private void mergeAndShowCompletion(Project project, CompletionRpcResponse completion) {
        if (completion.getCompletion() == null || TextUtils.isEmpty(completion.getCompletion().getTrace()) || CollectionUtils.isEmpty(completion.getCompletion().getCompletions())) {
            StatusBarService.getInstance().noCompletion(project, true);
            LogManager.info(LspManager.class, "MergeProgressCompletion failed:no completion");
            // An empty reply from the shown stream keeps the current display. Only an unrelated
            // empty reply clears inlays and the stored reply.
            if (getLastCompletionRpcResponse() != null && completion.getCompletion() != null && !TextUtils.isEmpty(completion.getCompletion().getTrace()) && completion.getCompletion().getTrace().equals(getLastCompletionRpcResponse().getCompletion().getTrace())) {
                return;
            }
            InlayService.getInstance().disposeAllInlays();
            LspManager.getInstance().setLastCompletionRpcResponse(null);
            return;
        }
        try {
            // The status bar reports no completion when the first insert text is empty. Any
            // exception while reading it is treated the same way.
            StatusBarService.getInstance().noCompletion(project, TextUtils.isEmpty(completion.getCompletion().getCompletions().get(0).getInsertText()));
        } catch (Exception e) {
            StatusBarService.getInstance().noCompletion(project, true);
        }
        // New when nothing is stored or the traces differ. Example: stored trace "t1" with ids [a,
        // b] and a reply with trace "t1" and ids [a, c] leads to merging below, not redisplay.
        boolean isNewCompletion = getLastCompletionRpcResponse() == null || !completion.getCompletion().getTrace().equals(getLastCompletionRpcResponse().getCompletion().getTrace());
        if (isNewCompletion) {
            showInlay(completion);
            CopilotToolWindowFactory.onCompleteChange(project);
        } else {
            // 与当前的补齐合并
            List<CompletionRpcResponse.Completion.Completions> tempCompletions = getLastCompletionRpcResponse().getCompletion().getCompletions();
            if (CollectionUtils.isNotEmpty(tempCompletions)) {
                for (CompletionRpcResponse.Completion.Completions nowCompletion : completion.getCompletion().getCompletions()) {
                    boolean exist = false;
                    for (CompletionRpcResponse.Completion.Completions tempCompletion : tempCompletions) {
                        // Matching is by completion id only. Continuing the example, a is skipped
                        // and c is added.
                        if (nowCompletion.getId().equals(tempCompletion.getId())) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        LogManager.info(LspManager.class, "mergeAndShowCompletion:add to history");
                        // Appends to the stored reply's own list, then calls updateSolution on it.
                        // The tool window is refreshed once for each new completion.
                        tempCompletions.add(nowCompletion);
                        getLastCompletionRpcResponse().updateSolution();
                        CopilotToolWindowFactory.onCompleteChange(project);
                    }
                }
            }
        }
    }

    /**
     * Clears all inlays and the stored reply first, then runs a chain of checks: live editor,
     * request still completing, completion present, caret unchanged and at least one solution. If
     * any check fails, nothing is shown. On success it stores the reply, releases the latest
     * request, records history and renders the first solution on the UI thread.
     */
    private void showInlay(CompletionRpcResponse completionRpcResponse) {
        LogManager.info(LspManager.class, "showInlay");
        // 不管如何，都要重置
        InlayService.getInstance().disposeAllInlays();
        LspManager.getInstance().setLastCompletionRpcResponse(null);

        Editor editor = completionRpcResponse.getEditor();
        CompletionRpcRequest request = completionRpcResponse.getRequest();
        if (editor == null || editor.isDisposed()) {
            LogManager.info(getClass(), "showInlay failed:editor useless");
            return;
        }
        // Loading is switched off as soon as the editor is known to be live, even if a later check
        // fails.
        StatusBarService.getInstance().loading(editor.getProject(), false);

        // 是否当前补齐中
        if (!GFCopilotService.getInstance().isCompleting(request)) {
            LogManager.info(getClass(), "showInlay failed:no completion task");
            return;
        }
        if (completionRpcResponse.getCompletion() == null) {
            LogManager.info(getClass(), "showInlay failed:no completion");
            return;
        }

        // 校验光标
        if (request != null && request.getParams() != null && request.getParams().getCaretTimestamp() != CopilotEditorCaretListener.lastChangeTime.get()) {
            // The caret timestamp saved with the request no longer matches the last caret change,
            // so the suggestion would be placed at an old position.
            LogManager.info(getClass(), "showInlay failed:caret change");
            return;
        }

        List<CompletionRpcResponse.Completion.Solution> solutions = completionRpcResponse.getCompletion().getSolutions();
        if (solutions == null || solutions.isEmpty()) {
            LogManager.info(getClass(), "showInlay failed:no solution");
            return;
        }

        //dispose empty line
        CopilotEditorUtils.disposeEmptyLineTip();

        // set response
        setLastCompletionRpcResponse(completionRpcResponse);

        // 可以开启第二次补齐了
        CompletionRpcRequest lastRequest = getInstance().getLastCompletionRpcRequest();
        // Clears the latest request only if it is still this one, so a newer request made
        // meanwhile is kept. Once cleared, isDiffRequest accepts later replies.
        if (lastRequest != null && request != null) {
            if (lastRequest.getId().equals(request.getId())) {
                getInstance().setLastCompletionRpcRequest(null);
            }
        }

        // add completion history
        CompletionHistoryManager.getInstance().addCompletionHistory(completionRpcResponse.getCompletion());

        // Runs on the UI thread. The offset comes from the first solution's start position, and
        // handleResponse runs before display.
        ThreadManager.getInstance().runUiThreadSave(() -> {
            CompletionRpcResponse.Completion.Solution defaultSolution = solutions.get(0);
            int offset = CopilotEditorUtils.position2Offset(editor.getDocument(), defaultSolution.getStart());
            completionRpcResponse.handleResponse(editor, offset);
            List<String> content = defaultSolution.getContent();
            if (!CollectionUtils.isEmpty(content)) {
                // The display mode depends on the start line and the number of content lines. The
                // document text is captured before the write command runs.
                InlayDisplayMode inlayDisplayMode = InlayService.getInstance().getInlayDisplayMode(editor, defaultSolution.getStart().getLine(), content.size());
                String source = editor.getDocument().getText();
                WriteCommandAction.runWriteCommandAction(editor.getProject(), () -> {
                    int tabSize = editor.getSettings().getTabSize(editor.getProject());
                    // The inlay is drawn inside a write command action, using the editor's tab
                    // size for this project, and accepting the whole suggestion.
                    InlayService.getInstance().display(editor, source, offset, content, inlayDisplayMode, InlayAcceptMode.ALL, tabSize);
                });
            }
        });
    }

    /**
     * Reopens a file on the server at most once every 2000 ms. The timestamp is updated before the
     * error is checked, so any call starts a new window. Example: calls at 0, 1500 and 2100 ms get
     * handled, skipped and handled. Any exception is logged and swallowed.
     */
    private void handleFileNoOpen(BaseRequest baseRequest, BaseResponse baseResponse) {
        try {
            if (System.currentTimeMillis() - lastOpenTime.get() < 2000) {
                return;
            }
            lastOpenTime.set(System.currentTimeMillis());

            if (baseResponse != null) {
                // -32600 is the JSON-RPC Invalid Request code. Here it triggers a reopen only when
                // the URI decoded from the message matches the request's URI.
                if (baseResponse.getError().getCode() == -32600) {
                    String errMsg = baseResponse.getError().getMessage();
                    if (!errMsg.isEmpty()) {
                        String uri = JsonRpcUtils.decodeUri(errMsg);
                        if (!uri.isEmpty() && baseRequest instanceof CompletionRpcRequest) {
                            CompletionRpcRequest request = (CompletionRpcRequest) baseRequest;
                            String requestUri = request.getParams().getUri();
                            if (uri.equals(requestUri)) {
                                LogManager.warn(LspManager.class, "complete failed and reopen file:" + uri);
                                // Releasing before creating makes the service register the editor
                                // with the server again as a newly opened file.
                                GFCopilotService.getInstance().editorReleased(request.getEditor(), uri);
                                GFCopilotService.getInstance().editorCreated(request.getEditor());
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            LogManager.warn(LspManager.class, "handleFileNoOpen:" + e.toString());
        }
    }

    private void checkDocumentStatus(BaseRequest baseRequest, BaseResponse baseResponse) {

    }

    /**
     * Completes a password login. When authenticated, it stores permissions and login state,
     * optionally notifies, saves credentials, refreshes the UI, calls the callback and starts the
     * config loop. Otherwise it optionally shows a token error and reports failure with -1.
     */
    private void handleLogin(Project project, String name, String token, boolean silence, AuthenticationRpcResponse result, LspCallback<BaseResponse> callback) {
        LogManager.info(LspManager.class, "authentication handleLogin:" + result.toString());
        if (result.getAuthentication().getAuthenticated()) {
            // Replaced only on success, so a failed login keeps the previous permissions.
            permissions = result.getAuthentication().getPermissions();
            GFCopilotService.getInstance().getCopilotLoginState().set(true);
            if (!silence) {
                NotificationService.getInstance().loggedIn(project, LocaleManager.get("logged_in"));
            }
            // Saved through the instance so credential storage and the server config push stay in
            // one place.
            getInstance().saveConfig(project, name, token);
            StatusBarService.getInstance().updateState();
            GFCopilotService.getInstance().getCopilotChatPermission().set(true);
            //唤醒toolWindow
            CopilotToolWindowFactory.onPluginStatusChange(null, true, true);

            // The callback gets onSuccess and onFinish before the login-finished event and the
            // config loop start.
            if (callback != null) {
                callback.onSuccess(result);
                callback.onFinish();
            }

            project.getMessageBus()
                    .syncPublisher(UserGuideStepChangeNotifier.TOPIC)
                    .onLoginFinished();
            //启动定时读取插件配置
            beginConfigLoopTask(project);
            loadProductConfig(project);
        } else {
            // A silent login that fails gives no notice. Only the callback, if any, hears of it.
            if (!silence) {
                NotificationService.getInstance().tokenErr(project);
            }
            if (callback != null) {
                callback.onFailed(-1, LocaleManager.get("auth_failed_and_replay"), null, result);
                callback.onFinish();
            }
        }
    }


    /**
     * Counts loop ticks while the server is alive. It is reset to 0 on the tick that reloads
     * product config.
     */
    private AtomicInteger timeCount = new AtomicInteger(0);
    /**
     * Counts restart attempts across all ticks. The loop never resets it; only
     * resetLspRestartCount does.
     */
    private AtomicInteger restartLspCount = new AtomicInteger(0);
    private final static int MAX_RESTART_COUNT = 15;
    /**
     * One single-thread scheduler per login. It is replaced each time beginConfigLoopTask runs.
     */
    private ScheduledExecutorService executorService;

    /**
     * Starts healthy, so the first 401 after startup is reported. The interceptor,
     * handleCompletionError, the login paths and setLoginHealthy all write it.
     */
    private AtomicBoolean authHealthy = new AtomicBoolean(true);

    /**
     * Static, so every instance and project shares the last successful knowledge base fetch. A
     * failed fetch leaves it unchanged.
     */
    private static List<KnowledgeBase> allKnowledgeBaseList = new ArrayList<>();

    /**
     * Stops any earlier loop, then ticks first after one minute and every minute after that. It
     * captures the project of the latest login for restarts and config reloads.
     */
    private void beginConfigLoopTask(Project project) {
        endConfigLoopTask();
        executorService = Executors.newScheduledThreadPool(1);
        // 开启全局定时器
        executorService.scheduleAtFixedRate(() -> {
            if (!LspManager.getLsp().isLanguageServerAlive()) {
                // 检测lsp没有启动，并尝试启动：超过重启次数后不再尝试启动
                if (restartLspCount.getAndIncrement() > MAX_RESTART_COUNT) {
                    LogManager.warn(LspManager.class, "Lsp restart " + MAX_RESTART_COUNT + " times, restart stop.");
                    return;
                }
                getLsp().startupLanguageServer(project, true);
            } else {
                // Old values 0 to 4 return. At 5 the counter resets and config reloads, so while
                // the server stays alive a reload happens every sixth minute.
                if (timeCount.getAndIncrement() < 5) {
                    return;
                }
                timeCount.set(0);
                // 定期重新获取产品配置
                loadProductConfig(project);
            }
        }, 1, 1, TimeUnit.MINUTES);
    }

    /**
     * Non-forced reload, used after login and by the loop.
     */
    public void loadProductConfig(Project project) {
        loadProductConfig(project, false);
    }

    /**
     * A reply without product config is ignored, keeping the previous config. Failures are only
     * logged.
     */
    public void loadProductConfig(Project project, boolean force) {
        getLsp().gfProductConfig(ProductConfigRpcRequest.getProductConfigRpcRequest(project, force),
                new LspCallback<ProductConfigRpcResponse>() {
                    @Override
                    public void onSuccess(ProductConfigRpcResponse result) {
                        if (result.getProductConfig() != null) {
                            ProductService.getInstance().loadProductConfig(project, result.getProductConfig());
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg, Object data, ProductConfigRpcResponse result) {
                        LogManager.warn(LspService.class, "get product config error" + msg);
                    }
                });
    }

    /**
     * Blocks the calling thread until the server answers or the request timeout passes. A failure,
     * timeout or any exception returns an empty list. onFailed completes the future exceptionally
     * so the wait ends at once instead of timing out.
     */
    public List<ASTImportNode> getASTImportParseResult(Project project, String uri, String language) {
        CompletableFuture<ASTImportParseRpcResponse.ASTImportParseResult> future = new CompletableFuture<>();
        ASTImportParseRpcRequest request = ASTImportParseRpcRequest.getASTImportParseRpcRequest(project, uri, language);
        try {
            getLsp().gfASTImportParse(request, new LspCallback<ASTImportParseRpcResponse>() {
                @Override
                public void onSuccess(ASTImportParseRpcResponse result) {
                    future.complete(result.getAstImportNodes());
                }

                @Override
                public void onFailed(int code, String msg, Object data, ASTImportParseRpcResponse result) {
                    future.completeExceptionally(new Exception(msg));
                }
            });
            // future.get throws on timeout, interruption or failure. All of these fall to the
            // catch below.
            ASTImportParseRpcResponse.ASTImportParseResult parseResult = future.get(request.getTimeout(), TimeUnit.MILLISECONDS);
            return parseResult.getNodes();
        } catch (Exception e) {
            LogManager.warn(ASTImportProvider.class, "get ast import parse result error: " + e.toString());
        }
        return Collections.emptyList();
    }

    /**
     * Blocking fetch of the knowledge bases for the enterprise id from the auth manager. It waits
     * up to the request timeout and returns an empty list on any failure. A successful result is
     * also cached in the static list.
     */
    public List<KnowledgeBase> getKnowledgeBaseList(Project project) {
        CompletableFuture<KnowledgeBaseListRpcResponse.KnowledgeBaseListRpcResult> future = new CompletableFuture<>();
        TencentCloudAuthManager tencentCloudAuthManager = new TencentCloudAuthManager(project);
        KnowledgeBaseListRpcRequest request = KnowledgeBaseListRpcRequest.getKnowledgeBaseListRpcRequest(project, tencentCloudAuthManager.getEnterpriseID());
        try {
            getLsp().gfKnowledgeBaseList(request, new LspCallback<KnowledgeBaseListRpcResponse>() {
                @Override
                public void onSuccess(KnowledgeBaseListRpcResponse result) {
                    future.complete(result.getKnowledgeBases());
                }

                @Override
                public void onFailed(int code, String msg, Object data, KnowledgeBaseListRpcResponse result) {
                    future.completeExceptionally(new Exception(msg));
                }
            });
            KnowledgeBaseListRpcResponse.KnowledgeBaseListRpcResult parseResult = future.get(request.getTimeout(), TimeUnit.MILLISECONDS);
            // A null list from the server is stored as an empty list, so getAllKnowledgeBaseList
            // never returns null after a successful fetch.
            allKnowledgeBaseList = Optional.ofNullable(parseResult.getKnowledgeBaseList()).orElse(Collections.emptyList());
            return allKnowledgeBaseList;
        } catch (Exception e) {
            LogManager.warn(LspManager.class, "get knowledge base list error: " + e);
        }
        return Collections.emptyList();
    }

    /**
     * shutdownNow also interrupts a tick that is running. The field is not cleared, so calling
     * this again only repeats shutdownNow, which has no further effect.
     */
    public void endConfigLoopTask() {
        if (executorService != null) {
            // 立即停止定时器任务
            executorService.shutdownNow();
        }
    }

    /**
     * Lets the loop try restarting the server again after it reached its limit.
     */
    public void resetLspRestartCount() {
        restartLspCount.set(0);
    }

    /**
     * Exact string match against the permissions stored by the last authenticated password login.
     * It reads the shared instance's list.
     */
    public boolean hasCheckVulPermission() {
        // 是否有检测权限
        return CollectionUtils.isNotEmpty(LspManager.getInstance().getPermissions()) && LspManager.getInstance().getPermissions().contains("chat:/check-vulnerabilities");
    }

    /**
     * Sends the IDE's current proxy settings to the server. successRun runs only on success, and
     * failures are logged with all their details.
     */
    public void updateProxySettings(Project project, Runnable successRun) {
        getLsp().gfProxyAgentConfig(ProxyAgentConfigRpcRequest.getSetRuntimeEndpointRpcRequest(project, NetworkUtils.getProxyConfiguration()), new LspCallback<ProxyAgentConfigRpcResponse>() {
            @Override
            public void onSuccess(ProxyAgentConfigRpcResponse result) {
                successRun.run();
            }

            @Override
            public void onFailed(int code, String msg, Object data, ProxyAgentConfigRpcResponse result) {
                LogManager.warn(LspManager.class, String.format("proxy agent config error, code: %s, msg: %s, data: %s ,result : %s", code, msg, data, result));
            }
        });
    }

    /**
     * Saves the user and token in the credential store, then reloads them. Without credential
     * store support, the same values are also pushed to the server via gfConfig, splitting the
     * token on "/". Example: "abc/def" becomes token "abc" and refresh "def", while "abc" keeps
     * refresh empty. A null name or token is sent as an empty string.
     */
    public void saveConfig(Project project, String name, String token) {
        // 保存 user 和 access_token
        CredentialUtils.save(CredentialUtils.getCredentialKey(), name, token);
        CredentialUtils.load(CredentialUtils.getCredentialKey()); // load password

        if (!CredentialUtils.isSupport()) {
            // 兼容手动向lsp传入config的方式
            // acquire username and token
            String newName = name == null ? "" : name;
            String newToken = token == null ? "" : token;
            String refreshToken = "";
            if (!TextUtils.isEmpty(token) && token.contains("/")) {
                newToken = token.split("/")[0];
                refreshToken = token.split("/", -1)[1];
            }

            getLsp().gfConfig(ConfigRpcRequest.getConfigRpcRequest(new ConfigRpcResponse.Config(newName, newToken, refreshToken), project), null);
        }
    }

    /**
     * Receives the product config whenever the server sends a product config notification.
     */
    public interface OnProductChangeListener {
        void onProductChange(ProductConfig productConfig);
    }

    /**
     * Returns the field itself, not a copy.
     */
    public List<String> getPermissions() {
        return permissions;
    }

    /**
     * Only one listener is kept. Setting null stops product config notifications from being
     * forwarded.
     */
    public void setProductChangeListener(OnProductChangeListener productChangeListener) {
        this.productChangeListener = productChangeListener;
    }

    /**
     * Last list cached by getKnowledgeBaseList. It is empty until the first successful fetch.
     */
    public static List<KnowledgeBase> getAllKnowledgeBaseList() {
        return allKnowledgeBaseList;
    }
}
