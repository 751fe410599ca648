/*
 * Connects the IDE plugin to a bundled language-server executable, exchanging JSON-RPC messages
 * over the child process's standard streams. startupLanguageServer picks the binary for the
 * current OS and architecture and launches it under a KillableProcessHandler. Stdout chunks pass
 * through a bounded buffer into JsonRpcUtils.decode, and parsed messages come back through
 * handleResponses. Every outgoing call goes through handleRequest, which serializes the request on
 * the LSP write executor, writes it, and parks it in lspPackageBeanMap by id with a delayed
 * timeout check. handleResponses builds typed responses, answers server-initiated requests and
 * forwards progress chunks. handleCallback is the single completion point: it removes the pending
 * entry, informs the interceptors and fires the caller's callback.
 */
package com.tencent.code.intel.impl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.filter.SimplePropertyPreFilter;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.util.io.BaseDataReader;
import com.intellij.util.io.BaseOutputReader;
import com.tencent.code.intel.api.IConnect;
import com.tencent.code.intel.api.ILspService;
import com.tencent.code.intel.bean.item.ContextDocuItem;
import com.tencent.code.intel.bean.item.InitializeBean;
import com.tencent.code.intel.bean.item.LspPackageBean;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.bean.request.Notification.AcceptCompletionLineNfRequest;
import com.tencent.code.intel.bean.request.Notification.AcceptCompletionNfRequest;
import com.tencent.code.intel.bean.request.Notification.AcceptCompletionWordNfRequest;
import com.tencent.code.intel.bean.request.Notification.CancelNfRequest;
import com.tencent.code.intel.bean.request.Notification.ChatCodeBlockActionNfRequest;
import com.tencent.code.intel.bean.request.Notification.DidChangeWorkspaceFoldersNfRequest;
import com.tencent.code.intel.bean.request.Notification.InitializedNfRequest;
import com.tencent.code.intel.bean.request.Notification.SetPrivacyNfRequest;
import com.tencent.code.intel.bean.request.Notification.TextDocumentDidChangeNfRequest;
import com.tencent.code.intel.bean.request.Notification.TextDocumentDidCloseNfRequest;
import com.tencent.code.intel.bean.request.Notification.TextDocumentDidFocusNfRequest;
import com.tencent.code.intel.bean.request.Notification.TextDocumentDidOpenNfRequest;
import com.tencent.code.intel.bean.request.Rpc.ASTImportParseRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.AccessTokenRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.ActivityNotifyReportRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.AuthenticationRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.ChatClickReportRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.ChatRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.CheckUpdateRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.CodebaseRetrievalsRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.CompletionRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.CompletionToggleRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.ConfigRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.DeviceCodeRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.FeedbackRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.InitializeRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.KnowledgeBaseListRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.KnowledgeBaseRetrievalsRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.LogoutRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.OauthRefreshRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.OauthRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.ProductConfigRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.ProxyAgentConfigRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.RaffleRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.RateAssistantRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.RefreshTokenRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.SetCurrentChatModelRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.SetRuntimeEndpointRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.UpdateWorkspaceProductConfigRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.UserInfoRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.commit.CommitReportRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewFeedbackRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewIgnoreRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewInteractionRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewParseRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewTriggerRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestGetConfigRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestReportRpcRequest;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.bean.response.Notification.AcceptCompletionLineNfResponse;
import com.tencent.code.intel.bean.response.Notification.AcceptCompletionNfResponse;
import com.tencent.code.intel.bean.response.Notification.AcceptCompletionWordNfResponse;
import com.tencent.code.intel.bean.response.Notification.CancelRequestNfResponse;
import com.tencent.code.intel.bean.response.Notification.ChatCodeBlockActionNfResponse;
import com.tencent.code.intel.bean.response.Notification.ChatProgressNfResponse;
import com.tencent.code.intel.bean.response.Notification.CompletionProgressNfResponse;
import com.tencent.code.intel.bean.response.Notification.NewVersionNfResponse;
import com.tencent.code.intel.bean.response.Notification.OpenUrlNfResponse;
import com.tencent.code.intel.bean.response.Notification.ProductConfigNfResponse;
import com.tencent.code.intel.bean.response.Notification.ServerLogNfResponse;
import com.tencent.code.intel.bean.response.Notification.TextDocumentDidChangeNfResponse;
import com.tencent.code.intel.bean.response.Notification.TextDocumentDidCloseNfResponse;
import com.tencent.code.intel.bean.response.Notification.TextDocumentDidOpenNfResponse;
import com.tencent.code.intel.bean.response.Notification.UpdateFailNfResponse;
import com.tencent.code.intel.bean.response.Rpc.ASTImportParseRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.AccessTokenRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.AuthenticationRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.ChatRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.CheckUpdateRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.CodeReviewReportRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.CodebaseRetrievalsRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.CompletionRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.ConfigRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.DeviceCodeRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.FeedbackRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.InitializeRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.KnowledgeBaseListRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.KnowledgeBaseRetrievalsRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.LogoutRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.LspWorkspaceFoldersRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.OAuthRefreshRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.OAuthRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.ProductConfigRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.ProxyAgentConfigRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.RaffleRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.RateAssistantRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.RefreshTokenRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.SetCurrentChatModelRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.SetRuntimeEndpointRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.UpdateWorkspaceProductConfigRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.UserInfoRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.commit.CommitReportRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.cr.CodeReviewParseRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.cr.DocumentContextRpcServerRequest;
import com.tencent.code.intel.bean.response.Rpc.cr.DocumentContextRpcServerResponse;
import com.tencent.code.intel.bean.response.Rpc.ut.UnitTestGetConfigRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.ut.UnitTestReportRpcResponse;
import com.tencent.code.intel.callback.InterceptorCallback;
import com.tencent.code.intel.callback.LspCallback;
import com.tencent.code.intel.callback.LspProgressCallback;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.common.PluginInfo;
import com.tencent.code.intel.handle.CopilotErrorHandler;
import com.tencent.code.intel.listener.CopilotProjectListener;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.manager.ZhiYanReportManager;
import com.tencent.code.intel.manager.code.analysis.CodeReviewCodeContextManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.util.CredentialUtils;
import com.tencent.code.intel.util.JsonRpcUtils;
import com.tencent.code.intel.util.PluginUtils;
import com.tencent.code.intel.util.ProcessUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import javax.annotation.concurrent.ThreadSafe;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Registered as an application-level service and fetched through the application service
 * container, so the process, the pending-request map and the interceptors below are shared by all
 * open projects.
 */
public class LspService implements ILspService, Disposable {
    /**
     * 消息池
     */
    private final Map<Long, LspPackageBean> lspPackageBeanMap = new ConcurrentHashMap<>();
    /**
     * lsp 子进程对象
     */
    private Process lspAgent;
    /**
     * Wraps lspAgent. Its start notification gates output reading, and isLanguageServerStarted
     * reports it. It is replaced on every startup and set to null by dispose.
     */
    private KillableProcessHandler processHandler;
    /**
     * 项目上下文
     */
    private CodeReviewCodeContextManager codeReviewCodeContextManager = new CodeReviewCodeContextManager();

    /**
     * 超时异常状态码
     */
    public static final int TIMEOUT = -2;
    /**
     * Passed to onFailedCallback when a request is issued while the language server process is not
     * alive. The request is then never registered, so no timeout follows for it.
     */
    public static final int ERROR_LSP_NO_PREPARE = -3;
    /**
     * Passed to onFailedCallback when encoding, logging or writing a request throws. The exception
     * object itself goes along as the failure data.
     */
    public static final int ERROR_UNKNOWN = -4;
    /**
     * 权限失败
     */
    public static final int ERROR_AUTH = 401;
    /**
     * 权限失败
     */
    public static final int ERROR_AUTHOR = 403;
    /**
     * 服务繁忙
     */
    public static final int ERROR_BUSY = 429;
    /**
     * -32603 is the JSON-RPC internal-error code. It can arrive as the error code of a server
     * response, which handleCallback passes to onFailed unchanged.
     */
    public static final int ERROR_SERVICE = -32603;
    public static final int ERROR_TOKEN_EXPIRED = 10045;
    public static final int ERROR_TOKEN_OVERFLOW = 11115;
    public static final int ERROR_IP_WHITE_LIST = 10081;
    public static final int ERROR_MODEL_NOT_SUPPORT = 11102;
    /**
     * Lists the methods the server sends to this client as requests rather than as replies.
     * handleResponses checks this list before anything else and hands matches to
     * handleServerRequest, which must answer with the same id. The list is public and mutable; a
     * method added here without a branch in handleServerRequest or handleDocumentRequests gets no
     * answer.
     */
    public static List<String> REQUEST_METHOD = new ArrayList<>();

    static {
        REQUEST_METHOD.add(LspMethods.ServerWorkspaceFolders.toString());
        REQUEST_METHOD.add(LspMethods.GFGetDocumentImplementations.toString());
        REQUEST_METHOD.add(LspMethods.GFGetDocumentDefinitions.toString());
        REQUEST_METHOD.add(LspMethods.GFGetDocumentReferences.toString());
    }

    /**
     * agent 响应Buffer 结果
     */
    private LimitedStringBuilder dataBuffer = new LimitedStringBuilder(1024 * 1024);
    /**
     * Holds the registered interceptors. Iterating a LinkedBlockingQueue is weakly consistent, so
     * interceptors can be added or removed while the dispatcher below is walking the queue.
     * addInterceptor keeps the entries unique.
     */
    private final Queue<InterceptorCallback> interceptorCallbacks = new LinkedBlockingQueue<>();
    /**
     * Internal fan-out interceptor. Each hook forwards to every registered interceptor in
     * registration order, on whichever thread produced the event. That is the write executor for
     * request hooks and the response-handling thread for response, progress and cost hooks.
     */
    protected InterceptorCallback interceptorCallback = new InterceptorCallback() {
        @Override
        public void progress(BaseRequest baseRequest, BaseResponse response) {
            for (InterceptorCallback callback : interceptorCallbacks) {
                callback.progress(baseRequest, response);
            }
        }

        @Override
        public void request(BaseRequest oldRequest) {
            for (InterceptorCallback callback : interceptorCallbacks) {
                callback.request(oldRequest);
            }
        }

        @Override
        public void response(BaseRequest baseRequest, BaseResponse oldResponse) {
            for (InterceptorCallback callback : interceptorCallbacks) {
                callback.response(baseRequest, oldResponse);
            }
        }

        @Override
        public void cos(BaseRequest request, BaseResponse response, String method, long cos) {
            for (InterceptorCallback callback : interceptorCallbacks) {
                callback.cos(request, response, method, cos);
            }
        }
    };

    /**
     * Cached service instance. It is volatile so that the double-checked locking in getInstance
     * publishes a fully built reference to other threads.
     */
    private static volatile ILspService singleton;

    /**
     * Looks up the application service once and caches it. If the lookup throws, a warning is
     * logged and the cached value is returned, which may still be null. Callers reached before the
     * application is ready must therefore tolerate null.
     */
    public static ILspService getInstance() {
        try {
            if (singleton == null) {
                synchronized (ILspService.class) {
                    if (singleton == null) {
                        singleton = ApplicationManager.getApplication().getService(ILspService.class);
                    }
                }
            }
        } catch (Exception e) {
            LogManager.warn(ILspService.class, e.toString());
        }
        return singleton;
    }

    /**
     * Records that init has already run, so that opening more projects does not queue another
     * startup task.
     */
    private AtomicBoolean isInit = new AtomicBoolean();

    @Override
    public void init(Project project) {
        // Only the first call to init starts the server. The flag is set before the task is
        // queued, so a later call returns at once even while the first startup is still running in
        // the background.
        if (!isInit.compareAndSet(false, true)) {
            return;
        }
        LogManager.info(getClass(), "首次启动初始化");
        new LspInitTask(project).queue();
        codeReviewCodeContextManager.init(project);
        //版本检查
        String updateVersion = CopilotSettingsService.getInstance().getUpdateVersion();
        // The update tip appears only when the stored pending version equals the running plugin
        // version, meaning the update has taken effect. The stored value is cleared first, so the
        // tip is shown once.
        if (!TextUtils.isEmpty(updateVersion) && updateVersion.equals(PluginUtils.version())) {
            CopilotSettingsService.getInstance().setUpdateVersion("");
            NotificationService.getInstance().oneTips(project, LocaleManager.get("update_success_version", updateVersion), true);
        }
    }

    /**
     * Calls that pass a null callback are still registered, timed out and shown to the
     * interceptors like any other request, but onSuccess and onFailed are skipped. As with every
     * call below, the write happens later on the LSP write executor, so this method returns before
     * the request is on the wire.
     */
    @Override
    public IConnect unitTestUploadError(UnitTestReportRpcRequest request) {
        handleRequest(request, getRpcFilter(), null);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect unitTestGetConfig(UnitTestGetConfigRpcRequest request, LspCallback<UnitTestGetConfigRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect unitTestReport(UnitTestReportRpcRequest request) {
        handleRequest(request, getRpcFilter(), null);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public void removeAllInterceptor() {
        interceptorCallbacks.clear();
    }

    @Override
    public void addInterceptor(InterceptorCallback interceptorCallback) {
        if (!interceptorCallbacks.contains(interceptorCallback)) {
            interceptorCallbacks.add(interceptorCallback);
        }
    }

    @Override
    public void removeInterceptor(InterceptorCallback interceptorCallback) {
        interceptorCallbacks.remove(interceptorCallback);
    }

    /**
     * Uses the RPC filter, whose excluded fields depend on ProductService.isGFAuth.
     * handleResponses builds the typed InitializeRpcResponse only when the pending request is
     * actually an InitializeRpcRequest.
     */
    @Override
    public IConnect initialize(InitializeRpcRequest request, LspCallback<InitializeRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    /**
     * Notifications use getNotificationFilter, which never excludes editor or deletable.
     * handleRequest still registers them by id and times them out. A callback passed here
     * therefore receives a TIMEOUT failure unless a server notification with the same method pairs
     * with it first.
     */
    @Override
    public IConnect initialized(InitializedNfRequest request, LspCallback<BaseResponse> lspCallback) {
        handleRequest(request, getNotificationFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfAuthentication(AuthenticationRpcRequest request, LspCallback<AuthenticationRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect textDocumentDidOpen(TextDocumentDidOpenNfRequest request, LspCallback<TextDocumentDidOpenNfResponse> lspCallback) {
        handleRequest(request, getNotificationFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect textDocumentDidFocus(TextDocumentDidFocusNfRequest request, LspCallback<BaseResponse> lspCallback) {
        handleRequest(request, getNotificationFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect textDocumentDidChange(TextDocumentDidChangeNfRequest request, LspCallback<TextDocumentDidChangeNfResponse> lspCallback) {
        handleRequest(request, getNotificationFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect didChangeWorkspaceFoldersNfRequest(DidChangeWorkspaceFoldersNfRequest request, LspCallback<BaseResponse> lspCallback) {
        handleRequest(request, getNotificationFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect textDocumentDidClose(TextDocumentDidCloseNfRequest request, LspCallback<TextDocumentDidCloseNfResponse> lspCallback) {
        handleRequest(request, getNotificationFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfFeedback(FeedbackRpcRequest request, LspCallback<FeedbackRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfRaffle(RaffleRpcRequest request, LspCallback<RaffleRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfAcceptCompletion(AcceptCompletionNfRequest request, LspCallback<AcceptCompletionNfResponse> lspCallback) {
        handleRequest(request, getNotificationFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfAcceptCompletionLine(AcceptCompletionLineNfRequest request, LspCallback<AcceptCompletionLineNfResponse> lspCallback) {
        handleRequest(request, getNotificationFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfAcceptCompletionWord(AcceptCompletionWordNfRequest request, LspCallback<AcceptCompletionWordNfResponse> lspCallback) {
        handleRequest(request, getNotificationFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfCodeAction(ChatCodeBlockActionNfRequest request, LspCallback<ChatCodeBlockActionNfResponse> lspCallback) {
        handleRequest(request, getNotificationFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfSetPrivacy(SetPrivacyNfRequest request, LspCallback<BaseResponse> lspCallback) {
        handleRequest(request, getNotificationFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfCompletions(CompletionRpcRequest request, LspCallback<CompletionRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    /**
     * Streaming completion. Intermediate chunks arrive as Progress notifications carrying this
     * request's token and go to the callback's onProgress as CompletionProgressNfResponse objects.
     * The final reply, which carries the request id, takes the normal success path.
     */
    @Override
    public IConnect gfStreamCompletions(CompletionRpcRequest request, LspProgressCallback<CompletionRpcResponse, CompletionProgressNfResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    /**
     * A cancel is sent like any other notification. It does not remove the pending entry of the
     * request it refers to; that entry goes away only when its reply arrives or its timeout fires.
     */
    @Override
    public IConnect cancel(CancelNfRequest request, LspCallback<BaseResponse> lspCallback) {
        handleRequest(request, getNotificationFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfDeviceCode(DeviceCodeRpcRequest request, LspCallback<DeviceCodeRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfProductConfig(ProductConfigRpcRequest request, LspCallback<ProductConfigRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfSetRuntimeEndpoint(SetRuntimeEndpointRpcRequest request, LspCallback<SetRuntimeEndpointRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfAccessToken(AccessTokenRpcRequest request, LspCallback<AccessTokenRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    /**
     * Chat works like streaming completion. Progress notifications whose token matches this
     * request become ChatProgressNfResponse objects for onProgress, and the first of them also
     * switches off this request's timeout.
     */
    @Override
    public IConnect gfChat(ChatRpcRequest request, LspProgressCallback<ChatRpcResponse, ChatProgressNfResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfRateAssistant(RateAssistantRpcRequest request, LspCallback<RateAssistantRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfLogout(LogoutRpcRequest request, LspCallback<LogoutRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfRefreshToken(RefreshTokenRpcRequest request, LspCallback<RefreshTokenRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfASTImportParse(ASTImportParseRpcRequest request, LspCallback<ASTImportParseRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfProxyAgentConfig(ProxyAgentConfigRpcRequest request, LspCallback<ProxyAgentConfigRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfCommitReport(CommitReportRpcRequest request) {
        handleRequest(request, getRpcFilter(), null);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfCheckUpdate(CheckUpdateRpcRequest request, LspCallback<CheckUpdateRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfUpdateWorkspaceProductConfig(UpdateWorkspaceProductConfigRpcRequest request, LspCallback<UpdateWorkspaceProductConfigRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfKnowledgeBaseList(KnowledgeBaseListRpcRequest request, LspCallback<KnowledgeBaseListRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfKnowledgeBaseRetrievals(KnowledgeBaseRetrievalsRpcRequest request, LspCallback<KnowledgeBaseRetrievalsRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfTelemetryCodeReviewTrigger(CodeReviewTriggerRpcRequest request) {
        handleRequest(request, getRpcFilter(), null);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfTelemetryIgnoreReview(CodeReviewIgnoreRpcRequest request) {
        handleRequest(request, getRpcFilter(), null);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfTelemetryReviewInteraction(CodeReviewInteractionRpcRequest request) {
        handleRequest(request, getRpcFilter(), null);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfTelemetryReviewFeedback(CodeReviewFeedbackRpcRequest request) {
        handleRequest(request, getRpcFilter(), null);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfChatClickReport(ChatClickReportRpcRequest request) {
        handleRequest(request, getRpcFilter(), null);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfCompletionToggleReport(CompletionToggleRpcRequest request) {
        handleRequest(request, getRpcFilter(), null);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfOauthLogin(OauthRpcRequest request, LspCallback<OAuthRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfUserInfo(UserInfoRpcRequest request, LspCallback<UserInfoRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfOauthRefresh(OauthRefreshRpcRequest request, LspCallback<OAuthRefreshRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfConfig(ConfigRpcRequest request, LspCallback<ConfigRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfCodeReviewParseExtra(CodeReviewParseRpcRequest request, LspCallback<CodeReviewParseRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfCodebaseRetrievals(CodebaseRetrievalsRpcRequest request, LspCallback<CodebaseRetrievalsRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfSetCurrentChatModel(SetCurrentChatModelRpcRequest request, LspCallback<SetCurrentChatModelRpcResponse> lspCallback) {
        handleRequest(request, getRpcFilter(), lspCallback);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    @Override
    public IConnect gfActivityNotifyReport(ActivityNotifyReportRpcRequest request) {
        handleRequest(request, getRpcFilter(), null);
        return new LspConnect(JsonRpcUtils.getUniqueId(), request.getId());
    }

    /**
     * 处理服务端响应
     *
     * @param baseResponseList
     */
    @Override
    public <T extends BaseResponse> void handleResponses(List<T> baseResponseList) {
        // Each message takes one of three paths. It is either a server-initiated request named in
        // REQUEST_METHOD, a reply with a positive id that matches a pending request, or a
        // notification without an id, which is dispatched by its method.
        for (BaseResponse baseResponse : baseResponseList) {
            // This check comes before the id check because server requests also carry an id. That
            // id belongs to the server's numbering, not to lspPackageBeanMap.
            if (!TextUtils.isEmpty(baseResponse.getMethod()) && REQUEST_METHOD.contains(baseResponse.getMethod())) {
                handleServerRequest(baseResponse);
                continue;
            }
            BaseResponse newBaseResponse = null;
            boolean isProgress = false;
            // A missing, zero or negative id is treated as a notification. For a reply, the
            // response type is chosen by the method of the request that was sent, because JSON-RPC
            // replies do not name their method. For example, a reply whose id maps to a pending
            // GFChat request becomes a ChatRpcResponse.
            if (baseResponse.getId() != null && baseResponse.getId() > 0) {
                if (lspPackageBeanMap.containsKey(baseResponse.getId())) {
                    Long key = baseResponse.getId();
                    BaseRequest baseRequest = lspPackageBeanMap.get(key).getRequest();
                    LspCallback<T> callback = lspPackageBeanMap.get(key).getLspCallback();
                    // Initialize also requires the stored request to be an InitializeRpcRequest. A
                    // request with that method but of another class gets no typed response and is
                    // left to its timeout.
                    if (LspMethods.Initialize.toString().equals(baseRequest.getMethod()) && baseRequest instanceof InitializeRpcRequest) {
                        newBaseResponse = new InitializeRpcResponse(baseResponse);
                    } else if (LspMethods.GFAuthentication.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new AuthenticationRpcResponse(baseResponse);
                    } else if (LspMethods.GFFeedback.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new FeedbackRpcResponse(baseResponse);
                    } else if (LspMethods.GFCompletions.toString().equals(baseRequest.getMethod())) {
                        // Plain and streamed completions build the same response type. Unlike the
                        // other branches, the originating request is passed in as well as the raw
                        // reply.
                        newBaseResponse = new CompletionRpcResponse(baseRequest, baseResponse);
                    } else if (LspMethods.GFStreamCompletions.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new CompletionRpcResponse(baseRequest, baseResponse);
                    } else if (LspMethods.GFDeviceCode.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new DeviceCodeRpcResponse(baseResponse);
                    } else if (LspMethods.GFAccessToken.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new AccessTokenRpcResponse(baseResponse);
                    } else if (LspMethods.GFChat.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new ChatRpcResponse(baseResponse);
                    } else if (LspMethods.GFLogout.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new LogoutRpcResponse(baseResponse);
                    } else if (LspMethods.GFRefreshToken.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new RefreshTokenRpcResponse(baseResponse);
                    } else if (LspMethods.GFRateAssistant.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new RateAssistantRpcResponse(baseResponse);
                    } else if (LspMethods.GFRaffle.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new RaffleRpcResponse(baseResponse);
                    } else if (LspMethods.GFProductConfig.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new ProductConfigRpcResponse(baseResponse);
                    } else if (LspMethods.GFSetRuntimeEndpoint.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new SetRuntimeEndpointRpcResponse(baseResponse);
                    } else if (LspMethods.TextDocumentImportsParse.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new ASTImportParseRpcResponse(baseResponse);
                    } else if (LspMethods.GFProxyAgentConfig.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new ProxyAgentConfigRpcResponse(baseResponse);
                    } else if (LspMethods.GFCodeCommitReport.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new CommitReportRpcResponse(baseResponse);
                    } else if (LspMethods.GFCommitGenerateReport.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new CommitReportRpcResponse(baseResponse);
                    } else if (LspMethods.GFCommitFeedbackReport.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new CommitReportRpcResponse(baseResponse);
                    } else if (LspMethods.GFCommitDiffReport.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new CommitReportRpcResponse(baseResponse);
                    } else if (LspMethods.GFCommitLogReport.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new CommitReportRpcResponse(baseResponse);
                    } else if (LspMethods.GFCheckUpdate.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new CheckUpdateRpcResponse(baseResponse);
                    } else if (LspMethods.GFWorkspaceProductConfigChange.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new UpdateWorkspaceProductConfigRpcResponse(baseResponse);
                    } else if (LspMethods.GFKnowledgeBaseList.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new KnowledgeBaseListRpcResponse(baseResponse);
                    } else if (LspMethods.GFKnowledgeBaseRetrievals.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new KnowledgeBaseRetrievalsRpcResponse(baseResponse);
                    } else if (LspMethods.GFCodeReviewTrigger.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new CodeReviewReportRpcResponse(baseResponse);
                    } else if (LspMethods.GFCodeReviewIgnoreReviewComment.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new CodeReviewReportRpcResponse(baseResponse);
                    } else if (LspMethods.GFCodeReviewInteraction.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new CodeReviewReportRpcResponse(baseResponse);
                    } else if (LspMethods.GFCodeReviewFeedBack.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new CodeReviewReportRpcResponse(baseResponse);
                    } else if (LspMethods.GFPKCEOAuth.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new OAuthRpcResponse(baseResponse);
                    } else if (LspMethods.GFPKCERefreshToken.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new OAuthRefreshRpcResponse(baseResponse);
                    } else if (LspMethods.GFPKCEUserInfo.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new UserInfoRpcResponse(baseResponse);
                    } else if (LspMethods.GFConfig.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new ConfigRpcResponse(baseResponse);
                    } else if (LspMethods.GFCodeReviewParseExtra.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new CodeReviewParseRpcResponse(baseResponse);
                    } else if (LspMethods.GFUnitTestUploadError.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new UnitTestReportRpcResponse(baseResponse);
                    } else if (LspMethods.GFUnitTestGetConfig.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new UnitTestGetConfigRpcResponse(baseResponse);
                    } else if (LspMethods.GFUnitTestReport.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new UnitTestReportRpcResponse(baseResponse);
                    } else if (LspMethods.GFCodebaseRetrievals.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new CodebaseRetrievalsRpcResponse(baseResponse);
                    } else if (LspMethods.GFSetCurrentChatModel.toString().equals(baseRequest.getMethod())) {
                        newBaseResponse = new SetCurrentChatModelRpcResponse(baseResponse);
                    }
                    // A reply whose request method has no branch above builds no response. Its
                    // entry then stays in the map until the delayed check in handleRequest reports
                    // TIMEOUT for it.
                    if (newBaseResponse != null) {
                        handleCallback(baseRequest, newBaseResponse, key, callback);
                    }
                } else {
                    // Reached when the entry was already removed, for example by the timeout in
                    // handleRequest. The late reply is logged and dropped.
                    LogManager.warn(LspService.class, "lspPackageBeanMap不包含baseResponse:" + baseResponse.toString());
                }
            } else {
                // Messages without an id are notifications. Each known method maps to its typed
                // notification response; an unknown method leaves newBaseResponse null, and the
                // message is ignored.
                if (!baseResponse.getMethod().isEmpty()) {
                    if (LspMethods.GFNewVersion.toString().equals(baseResponse.getMethod())) {
                        newBaseResponse = new NewVersionNfResponse(baseResponse);
                    } else if (LspMethods.GFNotifyAcceptCompletionLine.toString().equals(baseResponse.getMethod())) {
                        newBaseResponse = new AcceptCompletionLineNfResponse(baseResponse);
                    } else if (LspMethods.GFNotifyAcceptCompletionWord.toString().equals(baseResponse.getMethod())) {
                        newBaseResponse = new AcceptCompletionWordNfResponse(baseResponse);
                    } else if (LspMethods.GFNotifyAcceptCompletion.toString().equals(baseResponse.getMethod())) {
                        newBaseResponse = new AcceptCompletionNfResponse(baseResponse);
                    } else if (LspMethods.TextDocumentDidOpen.toString().equals(baseResponse.getMethod())) {
                        newBaseResponse = new TextDocumentDidOpenNfResponse(baseResponse);
                    } else if (LspMethods.TextDocumentDidClose.toString().equals(baseResponse.getMethod())) {
                        newBaseResponse = new TextDocumentDidCloseNfResponse(baseResponse);
                    } else if (LspMethods.TextDocumentDidChange.toString().equals(baseResponse.getMethod())) {
                        newBaseResponse = new TextDocumentDidChangeNfResponse(baseResponse);
                    } else if (LspMethods.CancelRequest.toString().equals(baseResponse.getMethod())) {
                        newBaseResponse = new CancelRequestNfResponse(baseResponse);
                    } else if (LspMethods.GFServerLog.toString().equals(baseResponse.getMethod())) {
                        // Server log lines are also echoed to the console at FINE level. JSON
                        // serialization of the params happens on a worker thread, off the calling
                        // thread.
                        newBaseResponse = new ServerLogNfResponse(baseResponse);
                        ThreadManager.getInstance().runThread(() -> LogManager.console(LspService.class, JSON.toJSONString(baseResponse.getParams()), Level.FINE));
                    } else if (LspMethods.GFErrorUpdateCheckFailed.toString().equals(baseResponse.getMethod())) {
                        newBaseResponse = new UpdateFailNfResponse(baseResponse);
                    } else if (LspMethods.GFProductConfigChange.toString().equals(baseResponse.getMethod())) {
                        newBaseResponse = new ProductConfigNfResponse(baseResponse);
                    } else if (LspMethods.GFOpenUrl.toString().equals(baseResponse.getMethod())) {
                        newBaseResponse = new OpenUrlNfResponse(baseResponse);
                    } else if (LspMethods.Progress.toString().equals(baseResponse.getMethod())) {
                        // Progress notifications are fully handled here and never reach the
                        // method-based pairing below. isProgress stays true even when no pending
                        // request matches the token.
                        isProgress = true;
                        if (baseResponse.getParams() != null) {
                            JSONObject obj = (JSONObject) baseResponse.getParams();
                            if (obj.containsKey("token")) {
                                // Finds the pending request whose token equals the notification's
                                // token. For example, a GFChat request with token t receives every
                                // Progress message carrying t until its final reply removes it
                                // from the map.
                                for (Map.Entry<Long, LspPackageBean> entry : lspPackageBeanMap.entrySet()) {
                                    LspPackageBean lspPackageBean = entry.getValue();
                                    BaseRequest request = lspPackageBean.getRequest();
                                    if (obj.getString("token").equals(request.getToken())) {
                                        // Once any progress arrives, the delayed timeout check in
                                        // handleRequest skips this request. A long stream is
                                        // therefore not cut off by the request's original timeout.
                                        lspPackageBean.setCanTimeOut(false);
                                        if (!(lspPackageBean.getLspCallback() instanceof LspProgressCallback)) {
                                            break;
                                        }
                                        LspProgressCallback callbackTemp = (LspProgressCallback) lspPackageBean.getLspCallback();
                                        if (LspMethods.GFStreamCompletions.toString().equals(request.getMethod())) {
                                            newBaseResponse = new CompletionProgressNfResponse(baseResponse);
                                            // The method is overwritten with the request's method
                                            // so that listeners can tell completion progress apart
                                            // from chat progress.
                                            newBaseResponse.setMethod(LspMethods.GFStreamCompletions.toString());
                                        } else if (LspMethods.GFChat.toString().equals(request.getMethod())) {
                                            newBaseResponse = new ChatProgressNfResponse(baseResponse);
                                            newBaseResponse.setMethod(LspMethods.GFChat.toString());
                                        }
                                        if (newBaseResponse != null) {
                                            callbackTemp.onProgress(newBaseResponse);
                                        }
                                        // Interceptors receive the raw notification, not the typed
                                        // one. Only the first matching request is served, because
                                        // of the break.
                                        interceptorCallback.progress(request, baseResponse);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Runs whenever a typed response was built outside the progress branch. It searches
            // the pending entries for a request with the same method and passes the response to
            // that entry's callback.
            if (!isProgress && newBaseResponse != null) {
                Long key = null;
                LspCallback<T> callback = null;
                BaseRequest baseRequest = null;
                for (Map.Entry<Long, LspPackageBean> entry : lspPackageBeanMap.entrySet()) {
                    Long keyTemp = entry.getKey();
                    LspPackageBean lspPackageBean = entry.getValue();
                    LspCallback<T> callbackTemp = lspPackageBean.getLspCallback();
                    BaseRequest request = lspPackageBean.getRequest();
                    // Pairs by method name alone. A server-sent text document open notification,
                    // for instance, goes to whichever pending request with that method the map
                    // iteration yields first. With no match, handleCallback still runs, with a
                    // null key and a null callback, so the interceptors still see the message.
                    if (newBaseResponse.getMethod().equals(request.getMethod())) {
                        baseRequest = request;
                        key = keyTemp;
                        callback = callbackTemp;
                        break;
                    }
                }
                handleCallback(baseRequest, newBaseResponse, key, callback);
            }
        }
    }

    private void handleServerRequest(BaseResponse baseResponse) {
        // Builds the workspace folder list on the UI thread from every open project, not only the
        // one that started the server. Projects without a base path, or whose root cannot be found
        // in the local file system, are skipped, so the reply may be an empty list.
        if (baseResponse.getMethod().equals(LspMethods.ServerWorkspaceFolders.toString())) {
            ThreadManager.getInstance().runUiThread(() -> {
                VirtualFileSystem vfs = VirtualFileManager.getInstance().getFileSystem("file");
                Project[] openProjects = ProjectManager.getInstance().getOpenProjects();
                List<InitializeBean.WorkspaceFolder> workspaceFolders = new ArrayList<>();
                for (Project openProject : openProjects) {
                    if (!TextUtils.isEmpty(openProject.getBasePath())) {
                        VirtualFile projectRoot = vfs.findFileByPath(openProject.getBasePath());
                        if (projectRoot != null) {
                            String name = projectRoot.getName();
                            String uri = VirtualFileUriBean.from(projectRoot).getUri();
                            workspaceFolders.add(new InitializeBean.WorkspaceFolder(uri, name));
                        }
                    }
                }
                // The reply reuses the server's request id, which is how the server pairs it with
                // its request.
                LspWorkspaceFoldersRpcResponse response = new LspWorkspaceFoldersRpcResponse(baseResponse.getId(), workspaceFolders);
                sendServerResponse(response, getRpcFilter());
            });
        }
        // Runs for every server request. It returns at once unless the method is one of the three
        // document lookups, so a workspace folder request is answered only by the UI-thread block
        // above.
        handleDocumentRequests(baseResponse);
    }

    /**
     * Answers definition, reference and implementation lookups from codeReviewCodeContextManager,
     * using the uri and position taken from the server's request.
     */
    private void handleDocumentRequests(BaseResponse baseResponse) {
        if (!baseResponse.getMethod().equals(LspMethods.GFGetDocumentDefinitions.toString())
                && !baseResponse.getMethod().equals(LspMethods.GFGetDocumentReferences.toString())
                && !baseResponse.getMethod().equals(LspMethods.GFGetDocumentImplementations.toString())) {
            return;
        }
        DocumentContextRpcServerRequest documentContextRpcServerRequest = new DocumentContextRpcServerRequest(baseResponse);
        DocumentContextRpcServerRequest.DocumentContextReq req = documentContextRpcServerRequest.getReq();
        // Stays null when the request has no parsed req. A reply is sent anyway, so the server is
        // not left waiting on that id.
        List<ContextDocuItem> items = null;
        if (req != null && baseResponse.getMethod().equals(LspMethods.GFGetDocumentDefinitions.toString())) {
            items = codeReviewCodeContextManager.getDefinitions(req.getUri(), req.getPosition());
        }
        if (req != null && baseResponse.getMethod().equals(LspMethods.GFGetDocumentReferences.toString())) {
            items = codeReviewCodeContextManager.getReferences(req.getUri(), req.getPosition());
        }
        if (req != null && baseResponse.getMethod().equals(LspMethods.GFGetDocumentImplementations.toString())) {
            items = codeReviewCodeContextManager.getImplementations(req.getUri(), req.getPosition());
        }
        sendServerResponse(new DocumentContextRpcServerResponse(baseResponse.getId(), items), getRpcFilter());
    }

    /**
     * Writes a reply to a server-initiated request. It is queued on the LSP write executor like
     * outgoing requests, but it is not registered in lspPackageBeanMap and has no timeout. If the
     * server is not alive, the reply is dropped with only a warning.
     */
    private void sendServerResponse(BaseResponse baseResponse, SimplePropertyPreFilter filter) {
        if (baseResponse != null) {
            ThreadManager.getInstance().executeLspWrite(() -> {
                // Order matters here. The wire bytes are encoded first; addLogFilter then adds
                // token to the same filter object, so the logged copy omits token while the
                // written data keeps it.
                byte[] requestData = JsonRpcUtils.encode(baseResponse, filter);
                byte[] logData = JsonRpcUtils.encode(baseResponse, addLogFilter(filter));
                try {
                    try {
                        if (PluginUtils.isDebug()) {
                            LogManager.console(LspService.class, new String(logData, StandardCharsets.UTF_8), Level.INFO);
                        } else {
                            LogManager.info(LspService.class, new String(logData, StandardCharsets.UTF_8));
                        }
                    } catch (Exception e) {
                        LogManager.warn(LspService.class, "sendServerResponse:data error log：" + e.toString());
                    }
                    if (!LspManager.getLsp().isLanguageServerAlive()) {
                        LogManager.warn(LspService.class, "sendServerResponse:isLanguageServerAlive:false");
                    } else {
                        LspManager.getLsp().write(requestData);
                    }
                } catch (Exception e) {
                    LogManager.warn(LspService.class, "sendServerResponse:" + e.toString());
                }
            });
        }
    }

    /**
     * 向语言服务进程写入数据
     *
     * @param data
     */
    @Override
    public void write(byte[] data) {
        // Raw bytes go straight to the child process through ProcessUtils. An IOException is
        // logged and swallowed, so the caller gets no signal that the write failed.
        try {
            ProcessUtils.write(lspAgent, data);
        } catch (IOException e) {
            LogManager.warn(LspService.class, "write:" + e.toString());
        }
    }

    @Override
    public synchronized boolean isLanguageServerAlive() {
        // Alive means a process object exists and has not exited. This is false before the first
        // startup, after dispose, and after an unsupported-platform return.
        return lspAgent != null && lspAgent.isAlive();
    }

    @Override
    public boolean isLanguageServerStarted() {
        // Started means the handler has delivered its start notification, which the delayed
        // startNotify in startupLanguageServer triggers. A process can therefore be alive without
        // being started yet.
        if (processHandler != null) {
            return processHandler.isStartNotified();
        }
        return false;
    }

    /**
     * 启动language server
     *
     * @param project
     * @param silence 是否静默
     */
    @Override
    public void startupLanguageServer(Project project, boolean silence) {
        // The previous process and any buffered output are torn down first, so calling this again
        // acts as a restart.
        dispose(); // 销毁before

        String os = SystemInfo.OS_NAME.toLowerCase(Locale.ROOT);
        String arch = SystemInfo.OS_ARCH.toLowerCase(Locale.ROOT);
        LogManager.info(getClass(), "check system os and arch: " + os + "/" + arch);

        String languageServer = null;
        // The order of the checks matters: the Linux aarch64 test comes before the generic 64 test
        // because "aarch64" also contains "64". For example, os "linux" with arch "aarch64" picks
        // the arm64 binary, while "amd64" picks x64. On Windows, any architecture containing 64
        // maps to the x64 executable. A Mac reporting anything other than x86_64 or aarch64 is
        // unsupported.
        if (os.contains("windows") && arch.contains("64")) {
            languageServer = "language-server/language-server-win-x64.exe";
        } else if (os.contains("linux") && arch.contains("aarch64")) {
            languageServer = "language-server/language-server-linux-arm64";
        } else if (os.contains("linux") && arch.contains("64")) {
            languageServer = "language-server/language-server-linux-x64";
        } else if (os.contains("mac") && arch.contains("x86_64")) {
            languageServer = "language-server/language-server-macos-x64";
        } else if (os.contains("mac") && arch.contains("aarch64")) {
            languageServer = "language-server/language-server-macos-arm64";
        }

        // Unsupported platforms return without starting anything. lspAgent stays null, so every
        // later request fails with ERROR_LSP_NO_PREPARE.
        if (languageServer == null) {
            LogManager.warn(getClass(), "unsupported os or arch for " + PluginInfo.COPILOT_NAME);
            return;
        }

        Path pluginPath = PluginUtils.path();
        if (pluginPath == null) {
            LogManager.warn(getClass(), "fail to get plugin install path");
            return;
        }

        // The path is joined with a forward slash. For example, a plugin at /opt/plugin resolves
        // to /opt/plugin/language-server/language-server-linux-x64.
        String languageServerLocalPath = pluginPath.toFile().getAbsolutePath() + '/' + languageServer;
        try {
            LogManager.info(getClass(), "start language server " + languageServerLocalPath);
            // Only non-Windows targets need the execute permission set. The chmod command runs
            // with a limit of 5000 and, if it throws, the failure is logged before the
            // ProcessUtils fallback. If the fallback also throws, the outer catch ends this
            // startup.
            if (!os.contains("windows")) {
                // 先用 chmod 命令授权，失败后用 Java 方式授权
                try {
                    ProcessUtils.execute("/", 5000, "chmod", "+x", languageServerLocalPath);
                } catch (Exception e) {
                    LogManager.warn(LspService.class, "fail to chmod language server: " + e.toString());
                    ProcessUtils.executeChmod(languageServerLocalPath);
                }
            }

            GeneralCommandLine commandLine = new GeneralCommandLine(languageServerLocalPath);
            // NODE_SKIP_PLATFORM_CHECK=1 is set only in the child's environment. It tells a
            // Node-based binary to skip its platform support check.
            commandLine.getEnvironment().put("NODE_SKIP_PLATFORM_CHECK", "1");
            if (PluginUtils.isDebug()) {
                commandLine.addParameter("--lsp-debug");
            }
            // The overridden reader options make output reading block on the stream and deliver
            // chunks without splitting them into lines. A JSON-RPC message can therefore arrive in
            // pieces, and handleLspData reassembles it.
            processHandler = new KillableProcessHandler(commandLine.createProcess(), commandLine.getCommandLineString(), StandardCharsets.UTF_8){
                @NotNull
                @Override
                protected BaseOutputReader.Options readerOptions() {
                    return new AgentOutputReaderOptions();
                }
            };

            // lspAgent is the handler's own process, so write and isLanguageServerAlive act on the
            // same process that the listener watches.
            lspAgent = processHandler.getProcess();
            // The listener is attached before startNotify is called, so it cannot miss the start
            // event. The handler reads output only after startNotify, which is why stdout handling
            // begins with the delayed call below.
            processHandler.addProcessListener(new ProcessAdapter() {
                @Override
                public void processTerminated(@NotNull ProcessEvent event) {
                    super.processTerminated(event);
                    LogManager.warn(LspService.class, "language server exit with code: " + event.getExitCode()
                            + " text:" + event.getText() + " detail:" + event.toString());
                    if (event.getExitCode() != 143) { // 退出码143：进程被 SIGTERM 终止
                        // Any exit code other than 143 is reported with its text and event
                        // details. A JSONException while building the report is only logged.
                        JSONObject params = new JSONObject();
                        try {
                            params.put("key", "ProcessTerminated");
                            params.put("code", event.getExitCode());
                            params.put("text", event.getText());
                            params.put("detail", event.toString());
                            ZhiYanReportManager.getInstance().report(ZhiYanReportManager.LEVEL.MIDDLE, params.toJSONString());
                        }catch (JSONException e){
                            LogManager.warn(CopilotErrorHandler.class, " processTerminated error:" + e.toString());
                        }
                    }
                    // Runs on every exit, including code 143, so the tool window status is updated
                    // and the status bar always leaves its loading state.
                    CopilotToolWindowFactory.onPluginStatusChange(null, false, false);
                    StatusBarService.getInstance().loading(project, false);
                }

                @Override
                public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
                    super.onTextAvailable(event, outputType);
                    if (!event.getText().isEmpty()) {
                        // Stderr text is logged and cut to its first 500 characters for the
                        // report. The report level rises to HIGH when the text mentions "Language
                        // server exited" or "Unhandled cancel rejection".
                        if (outputType == ProcessOutputTypes.STDERR) {
                            LogManager.warn(LspService.class, "language server error: " + event.getText());
                            JSONObject params = new JSONObject();
                            try {
                                String content = event.getText();
                                if(!TextUtils.isEmpty(content) && content.length() > 500) {
                                    content = content.substring(0, 500);
                                }
                                ZhiYanReportManager.LEVEL level = ZhiYanReportManager.LEVEL.MIDDLE;
                                if (!TextUtils.isEmpty(content) && (content.contains("Language server exited") || content.contains("Unhandled cancel rejection"))) {
                                    level = ZhiYanReportManager.LEVEL.HIGH;
                                }
                                params.put("key", "STDERR");
                                params.put("code", event.getExitCode());
                                params.put("text", content);
                                ZhiYanReportManager.getInstance().report(level, params.toJSONString());
                            }catch (JSONException e){
                                LogManager.warn(CopilotErrorHandler.class, "onTextAvailable report error:" + e.toString());
                            }
                            // Output that mentions ioreg also shows an error dialog on the UI
                            // thread, asking the user to check the IDE architecture and
                            // environment variables.
                            if(!TextUtils.isEmpty(event.getText()) && event.getText().contains("ioreg")) {
                                ThreadManager.getInstance().runUiThreadSave(() -> {
                                    String message = PluginUtils.getPluginServerError()+ ",请检查IDE架构或者环境变量是否正确配置";
                                    Messages.showMessageDialog(message, PluginInfo.COPILOT_NAME, Messages.getErrorIcon());
                                });
                            }
                        } else if (outputType == ProcessOutputTypes.STDOUT) {
                            // Stdout chunks feed the reassembly buffer. The UTF-8 round trip
                            // yields an equal string for well-formed text.
                            byte[] bytes = event.getText().getBytes(StandardCharsets.UTF_8);
                            String text = new String(bytes, StandardCharsets.UTF_8);
                            handleLspData(text);
                        }
                    }
                }

                @Override
                public void startNotified(@NotNull ProcessEvent event) {
                    super.startNotified(event);
                    LogManager.info(LspService.class, "start language server message consumer thread");
                    // Runs once the handler is start-notified. LspManager initializes the session
                    // with the silence flag from startup, and WorkspaceFoldersReady is completed
                    // so that code waiting on it can proceed.
                    LspManager.getInstance().initialize(project, silence);

                    CopilotProjectListener.WorkspaceFoldersReady.complete(null);
                    Map<String, String> env = System.getenv();
                    if(env != null){
                        // 只记录变量名，避免把环境变量中的密钥写入日志
                        LogManager.info(LspService.class, "System env:" + env.keySet().toString());
                    }

                    // 首次安装自动打开用户引导
                    if (CopilotSettingsService.getInstance().isFirstInstall()) {
                        // The flag is cleared before the guide is scheduled, so the guide opens
                        // only on the first start, even if the server restarts later.
                        CopilotSettingsService.getInstance().setFirstInstall(false);
                        ThreadManager.getInstance().runDelayUiThreadSave(1000, () -> GFCopilotService.getInstance().openUserGuide(project));
                    }
                }
            });
            // 延迟通知进程已启动，开始消费输出
            ThreadManager.getInstance().executeDelay(1000, () ->{
                try{
                    // The guard avoids a second notification if the handler was already started.
                    // If startNotify still throws, the exception is only logged.
                    if(!processHandler.isStartNotified()){
                        processHandler.startNotify(); //explicitly notify listeners that process has been started
                    }
                }catch (Exception e1){
                    LogManager.info(LspService.class, "processHandler.startNotify called already, failed: " + e1);
                }
                return null;
            });
        } catch (Exception e) {
            // A launch failure is only logged. Fields assigned before the failure keep their
            // values until the next dispose.
            LogManager.warn(LspService.class, "startupLanguageServer exception:" + e.toString());
        }
    }

    @Override
    public void dispose() {
        // The raw process is destroyed first, then the handler is asked to destroy its process.
        // Both references are set to null, so isLanguageServerAlive reports false afterwards.
        if (lspAgent != null && lspAgent.isAlive()) {
            LogManager.info(getClass(), "dispose language server agent");
            lspAgent.destroy();
        }
        lspAgent = null;
        if (processHandler != null) {
            processHandler.destroyProcess();
        }
        processHandler = null;

        // Clearing the buffer drops any half-received message, so it cannot be prefixed to the
        // next process's output.
        if (dataBuffer != null) {
            dataBuffer.clear();
        }
    }

    /**
     * 请求服务端
     *
     * @param request
     * @param lspCallback
     */
    public <T extends BaseResponse> void handleRequest(@NotNull BaseRequest request, SimplePropertyPreFilter filter, LspCallback<T> lspCallback) {
        // The caller only queues this work. Encoding, logging, writing and registration all run
        // later on the LSP write executor, so callbacks may fire after this method has returned.
        ThreadManager.getInstance().executeLspWrite(() -> {
            // Uses the same encoding order as sendServerResponse: the wire bytes are encoded
            // before addLogFilter adds token to the shared filter.
            byte[] requestData = JsonRpcUtils.encode(request, filter);
            byte[] logData = JsonRpcUtils.encode(request, addLogFilter(filter));
            if (request.getId() == null) {
                request.setId(JsonRpcUtils.getUniqueId());
            }
            try {
                try {
                    if (PluginUtils.isDebug()) {
                        LogManager.console(LspService.class, new String(logData, StandardCharsets.UTF_8), Level.INFO);
                    } else {
                        LogManager.info(LspService.class, new String(logData, StandardCharsets.UTF_8));
                    }
                } catch (Exception e) {
                    LogManager.warn(LspService.class, "request data error log：" + e.toString());
                }
                // Liveness is checked through LspManager's current instance. A dead server fails
                // the call immediately with ERROR_LSP_NO_PREPARE, and the request is never
                // registered, so no timeout follows.
                if (!LspManager.getLsp().isLanguageServerAlive()) {
                    onFailedCallback(ERROR_LSP_NO_PREPARE, PluginUtils.getPluginServerError(), null, null, lspCallback);
                    LogManager.warn(LspService.class, "write:isLanguageServerAlive:false");
                } else {
                    // Registration, in the overload below, which also starts the timeout clock,
                    // comes before the write, so that a quick reply finds its request.
                    handleRequest(request, lspCallback);
                    LspManager.getLsp().write(requestData);
                }
            } catch (Exception e) {
                LogManager.warn(LspService.class, "handleRequest:" + e.toString());
                // A failure here reports ERROR_UNKNOWN with the exception as data. The request is
                // then disposed if it asks for automatic disposal, because handleCallback will
                // never run for it.
                onFailedCallback(ERROR_UNKNOWN, e.toString(), e, null, lspCallback);
                if (request.isAutoFinishDispose()) {
                    request.dispose();
                }
            }
        });
    }


    /**
     * A fresh filter is built on every call because addLogFilter mutates whatever filter it
     * receives. begin, timeout and autoFinishDispose are client-side bookkeeping and are never
     * serialized. editor and deletable are also dropped when ProductService reports isGFAuth.
     */
    private SimplePropertyPreFilter getRpcFilter() {
        SimplePropertyPreFilter filter = new SimplePropertyPreFilter();
        if (ProductService.getInstance().isGFAuth()) {
            filter.getExcludes().add("editor");
        }
        filter.getExcludes().add("begin");
        if (ProductService.getInstance().isGFAuth()) {
            filter.getExcludes().add("deletable");
        }

        filter.getExcludes().add("timeout");
        filter.getExcludes().add("autoFinishDispose");
        return filter;
    }

    /**
     * Mutates and returns the same instance rather than a copy. A null filter passes through
     * unchanged.
     */
    private SimplePropertyPreFilter addLogFilter(SimplePropertyPreFilter filter) {
        if (filter != null) {
            filter.getExcludes().add("token");
        }
        return filter;
    }

    /**
     * Applies the same bookkeeping exclusions as the RPC filter, but always keeps editor and
     * deletable.
     */
    private SimplePropertyPreFilter getNotificationFilter() {
        SimplePropertyPreFilter filter = new SimplePropertyPreFilter();
        filter.getExcludes().add("begin");
        filter.getExcludes().add("timeout");
        filter.getExcludes().add("autoFinishDispose");
        return filter;
    }

    /**
     * 处理请求
     *
     * @param baseRequest
     * @param lspCallback 响应回调
     */
    public <T extends BaseResponse> void handleRequest(BaseRequest baseRequest, LspCallback<T> lspCallback) {
        // begin marks the start of the cost measurement later reported through
        // interceptorCallback.cos. Interceptors see the request before it is parked in the map.
        baseRequest.setBegin(System.currentTimeMillis());
        interceptorCallback.request(baseRequest);

        LspPackageBean<T> lspPackageBean = new LspPackageBean<>();
        lspPackageBean.setRequest(baseRequest);
        lspPackageBean.setLspCallback(lspCallback);
        // Entries are keyed by id, so reusing an id replaces the earlier pending entry, and that
        // entry's callback never fires.
        lspPackageBeanMap.put(baseRequest.getId(), lspPackageBean);
        // 针对请求超时处理；若请求在超时时间内没有返回数据，进行超时回调
        ThreadManager.getInstance().executeDelay(baseRequest.getTimeout(), () -> {
            // For example, a timeout of 3000 schedules this check after 3000. If the entry is
            // still present and no Progress notification has cleared canTimeOut, handleCallback
            // runs with a null response and reports TIMEOUT. A reply that arrives first has
            // already removed the entry, so the check does nothing.
            LspPackageBean pending = lspPackageBeanMap.get(baseRequest.getId());
            if(pending != null){
                LspCallback<T> callback = pending.getLspCallback();
                if(pending.isCanTimeOut()) {
                    handleCallback(baseRequest, null, baseRequest.getId(), callback);
                }
            }
            return null;
        });
    }

    /**
     * Single completion point for replies, method-paired notifications and timeouts. A null
     * baseResponse means a timeout. key and callback may be null when a notification found no
     * pending request.
     */
    private <T extends BaseResponse> void handleCallback(BaseRequest baseRequest, BaseResponse baseResponse,
                                                         Long key, LspCallback<T> callback) {
        long endTime = System.currentTimeMillis();
        if (baseRequest != null && baseResponse != null) {
            // Copies the request's editor and project onto the response so that callbacks can act
            // on the originating editor.
            baseResponse.setEditor(baseRequest.getEditor());
            baseResponse.setProject(baseRequest.getProject());
        }
        // Interceptors are told before the entry is removed and before the caller's callback runs.
        // For a timeout they receive a null response.
        interceptorCallback.response(baseRequest, baseResponse);
        if (key != null) {
            // Removing the entry is what makes a late reply, or a later timeout check, find
            // nothing.
            lspPackageBeanMap.remove(key);
        }
        if (baseResponse != null) {
            baseResponse.setEnd(endTime);
            if (baseResponse.getError() == null) {
                onSuccessCallback(baseResponse, callback);
            } else {//解析错误
                // Error responses pass the server's code, message and data to onFailed, together
                // with the response itself. For example, code -32603 reaches onFailed unchanged.
                onFailedCallback(baseResponse.getError().getCode(), baseResponse.getError().getMessage(),
                        baseResponse.getError().getData(), baseResponse, callback);
            }
        } else {//超时
            String timeoutMsg = "超时";
            if (baseRequest != null) {
                // For a request with method m and timeout 60000, the message is m in quotes, then
                // the timeout word, then (60000).
                timeoutMsg = "\"" + baseRequest.getMethod() + "\" " + timeoutMsg + "(" + baseRequest.getTimeout() + ")";
            }
            onFailedCallback(TIMEOUT, timeoutMsg, null, null, callback);
        }
        // 处理耗时
        if (baseRequest != null) {
            // Cost is endTime minus begin. For example, a begin of 1000 and an end of 1250 report
            // 250; for a timeout the value is roughly the configured timeout.
            interceptorCallback.cos(baseRequest, baseResponse, baseRequest.getMethod(), endTime - baseRequest.getBegin());
        }

        // 释放request和response
        ThreadManager.getInstance().runUiThread(() -> {
            // Disposal is deferred to the UI thread and runs after all callbacks. Only objects
            // flagged autoFinishDispose are disposed.
            if (baseRequest != null && baseRequest.isAutoFinishDispose()) {
                baseRequest.dispose();
            }
            if (baseResponse != null && baseResponse.isAutoFinishDispose()) {
                baseResponse.dispose();
            }
        });
    }

    /**
     * Appends the new chunk, decodes everything buffered, and keeps only the remainder that
     * JsonRpcUtils reports as left over. A message split across chunks is completed when the next
     * chunk arrives. The buffer holds at most 1024*1024 characters; beyond that,
     * LimitedStringBuilder drops the oldest ones.
     */
    private void handleLspData(String dataSource) {
        dataBuffer.append(dataSource);
        String res = dataBuffer.toString();
        String leftMsg = JsonRpcUtils.decode(res).getLeftMsg();
        dataBuffer.clear();
        dataBuffer.append(leftMsg);
    }

    private class LspAgentReadThread extends Thread {
        @Override
        public void run() {
            LogManager.info(getClass(), "LspAgentReadThread--run");
            while (lspAgent != null && lspAgent.isAlive()) {
                try {
                    Thread.sleep(50);
                    byte[] errData = ProcessUtils.readStderr(lspAgent);
                    if (errData != null && errData.length != 0) {
                        LogManager.warn(LspAgentReadThread.class, "language server error: " + new String(errData, StandardCharsets.UTF_8));
                    }
                    byte[] data = ProcessUtils.readStdin(lspAgent);
                    if (data != null && data.length != 0) {
                        String message = new String(data, StandardCharsets.UTF_8);
                        handleLspData(message);
                    }
                } catch (Exception e) {
                    LogManager.warn(LspAgentReadThread.class, "LspAgentReadThread：" + e.toString());
                }
            }
            LogManager.info(LspAgentReadThread.class, "LspAgentReadThread exit");
        }
    }

    /**
     * Background task that starts the server away from the UI thread and away from init's caller.
     */
    private static final class LspInitTask extends Task.Backgroundable {
        private final Project project;

        public LspInitTask(Project project) {
            // A null project makes the task application-wide, and the false argument means the
            // user cannot cancel it.
            super(null, "Initializing " + LocaleManager.get("gf_copilot") + "...", false);
            this.project = project;
        }

        @Override
        public void run(@NotNull ProgressIndicator indicator) {
            LogManager.info(StatusBarService.class, "LspInitTask begin");
            ThreadManager.getInstance().executeLspWrite(() -> {
                // Stored credentials decide the silence flag. Any non-empty token array counts as
                // logged in, and that value is passed on to startupLanguageServer and then to
                // LspManager.initialize.
                String[] token = CredentialUtils.load(CredentialUtils.getCredentialKey());
                boolean isLogged = token != null && token.length > 0;
                LspService.getInstance().startupLanguageServer(project, isLogged);
                LogManager.info(StatusBarService.class, "LspInitTask end");
            });
        }
    }

    /**
     * BLOCKING makes the reader wait on the stream instead of polling with sleeps. splitToLines
     * returning false passes output through as it arrives rather than line by line.
     */
    private static class AgentOutputReaderOptions extends BaseOutputReader.Options {
        @NotNull
        public BaseDataReader.SleepingPolicy policy() {
            return BaseDataReader.SleepingPolicy.BLOCKING;
        }

        public boolean splitToLines() {
            return false;
        }
    }

    /**
     * 有限制的字符串构造器
     */
    @ThreadSafe
    public static class LimitedStringBuilder {
        /**
         * Maximum number of chars kept. The oldest chars are dropped to stay within this limit.
         */
        private final int capacity;
        private final StringBuilder builder;

        public LimitedStringBuilder(final int capacity) {
            this.capacity = capacity;
            this.builder = new StringBuilder();
        }

        /**
         * Keeps the newest text. With capacity 10, holding 8 chars and appending 5 gives an excess
         * of -3, so the first 3 are deleted and 10 remain. Appending 15 chars while 4 are held
         * gives -9: all 4 are deleted and only the last 10 new chars are kept.
         */
        public synchronized void append(@NotNull final CharSequence chars) {
            final int length = chars.length();
            if (length == 0) return;
            final int builderLength = builder.length();
            final int excess = capacity - builderLength - length;
            if (excess < 0 && builderLength > 0)
                builder.delete(0, Math.min(builderLength, -excess));
            if (length > capacity) {
                builder.append(chars.subSequence(length - capacity, length));
            } else {
                builder.append(chars);
            }
        }

        /**
         * setLength(0) keeps the builder's allocated storage for reuse.
         */
        public synchronized void clear() {
            this.builder.setLength(0);
        }

        @Override
        public synchronized String toString() {
            // Returns a new string through a UTF-8 round trip under the lock, so a reader never
            // sees a half-applied append.
            byte[] bytes = builder.toString().getBytes(StandardCharsets.UTF_8);
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /**
     * The cast to T is unchecked. A type mismatch surfaces only inside the callback's own code.
     * onFinish follows onSuccess and is skipped if onSuccess throws.
     */
    private <T extends BaseResponse> void onSuccessCallback(BaseResponse baseResponse, LspCallback<T> callback){
        if (callback != null) {
            callback.onSuccess((T)baseResponse);
            callback.onFinish();
        }
    }

    /**
     * A null callback makes failure a no-op. result is the error-carrying response, or null for
     * timeouts and local failures.
     */
    private <T extends BaseResponse> void onFailedCallback(int code, String msg, Object data,
                                                           BaseResponse result, LspCallback<T> callback){
        if (callback != null) {
            callback.onFailed(code, msg, data, (T)result);
            callback.onFinish();
        }
    }
}
