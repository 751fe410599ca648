/*
 * Declares the client side of a language-server connection for an IntelliJ Project. Each request
 * bean from the Rpc or Notification packages has its own method, and each of those methods returns
 * an IConnect. A reply comes back in one of three ways: through an LspCallback typed to the
 * matching response bean, through an LspProgressCallback for the two streaming calls, or not at
 * all for report calls. initialize (an Rpc) and initialized (a notification) mirror the Language
 * Server Protocol handshake, where the initialize result is awaited before initialized is sent.
 * Server lifecycle probes, a raw byte write and handleResponses complete the contract;
 * handleResponses takes a list of a single BaseResponse subtype.
 */
package com.tencent.code.intel.api;

import com.intellij.openapi.project.Project;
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
import com.tencent.code.intel.bean.response.Notification.ChatCodeBlockActionNfResponse;
import com.tencent.code.intel.bean.response.Notification.ChatProgressNfResponse;
import com.tencent.code.intel.bean.response.Notification.CompletionProgressNfResponse;
import com.tencent.code.intel.bean.response.Notification.TextDocumentDidChangeNfResponse;
import com.tencent.code.intel.bean.response.Notification.TextDocumentDidCloseNfResponse;
import com.tencent.code.intel.bean.response.Notification.TextDocumentDidOpenNfResponse;
import com.tencent.code.intel.bean.response.Rpc.ASTImportParseRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.AccessTokenRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.AuthenticationRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.ChatRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.CheckUpdateRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.CodebaseRetrievalsRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.CompletionRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.ConfigRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.DeviceCodeRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.FeedbackRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.InitializeRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.KnowledgeBaseListRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.KnowledgeBaseRetrievalsRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.LogoutRpcResponse;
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
import com.tencent.code.intel.bean.response.Rpc.cr.CodeReviewParseRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.ut.UnitTestGetConfigRpcResponse;
import com.tencent.code.intel.callback.InterceptorCallback;
import com.tencent.code.intel.callback.LspCallback;
import com.tencent.code.intel.callback.LspProgressCallback;

import java.util.List;

/**
 * addInterceptor and removeInterceptor take the InterceptorCallback object itself, and no handle
 * is returned. A caller that wants to remove an interceptor later must keep the reference it
 * added. removeAllInterceptor takes no argument at all.
 */
public interface ILspService {
    // 移除
    void removeAllInterceptor();

    // 添加
    void addInterceptor(InterceptorCallback callback);

    // 移除
    void removeInterceptor(InterceptorCallback callback);

    // 初始化连接rpc
    IConnect initialize(InitializeRpcRequest request, LspCallback<InitializeRpcResponse> callback);

    // gf初始化连接
    IConnect initialized(InitializedNfRequest request, LspCallback<BaseResponse> callback);

    /**
     * gfAuthentication is an Rpc whose typed AuthenticationRpcResponse is delivered only through
     * the callback. The IConnect return value is separate from that response.
     */
    IConnect gfAuthentication(AuthenticationRpcRequest request,
                              LspCallback<AuthenticationRpcResponse> callback);

    /**
     * The document events take Notification beans but still report back through LspCallback. Open,
     * change and close each pair with their own response bean, while focus gets only a plain
     * BaseResponse.
     */
    IConnect textDocumentDidOpen(TextDocumentDidOpenNfRequest request,
                                 LspCallback<TextDocumentDidOpenNfResponse> callback);

    IConnect textDocumentDidFocus(TextDocumentDidFocusNfRequest request,
                                  LspCallback<BaseResponse> callback);

    // 把代码更改内容上报
    IConnect textDocumentDidChange(TextDocumentDidChangeNfRequest request,
                                   LspCallback<TextDocumentDidChangeNfResponse> callback);

    // 关闭文件
    IConnect textDocumentDidClose(TextDocumentDidCloseNfRequest request,
                                  LspCallback<TextDocumentDidCloseNfResponse> callback);

    /**
     * The workspace-folder change, focus, setPrivacy, cancel and initialized calls all narrow
     * their callback to BaseResponse. No payload beyond the shared base type reaches the caller
     * for them.
     */
    IConnect didChangeWorkspaceFoldersNfRequest(DidChangeWorkspaceFoldersNfRequest request,
                                                LspCallback<BaseResponse> callback);

    IConnect gfFeedback(FeedbackRpcRequest request, LspCallback<FeedbackRpcResponse> callback);

    IConnect gfRaffle(RaffleRpcRequest request, LspCallback<RaffleRpcResponse> callback);

    /**
     * The three accept variants cover a whole suggestion, a line and a word. Each has its own
     * request and response bean, so the granularity of what was accepted is fixed by the type
     * passed.
     */
    IConnect gfAcceptCompletion(AcceptCompletionNfRequest request, LspCallback<AcceptCompletionNfResponse> callback);

    IConnect gfAcceptCompletionLine(AcceptCompletionLineNfRequest request,
                                     LspCallback<AcceptCompletionLineNfResponse> callback);

    IConnect gfAcceptCompletionWord(AcceptCompletionWordNfRequest request,
                                     LspCallback<AcceptCompletionWordNfResponse> callback);

    /**
     * gfCodeAction sends a ChatCodeBlockActionNfRequest and receives a
     * ChatCodeBlockActionNfResponse, the chat code-block notification pair.
     */
    IConnect gfCodeAction(ChatCodeBlockActionNfRequest request,
                           LspCallback<ChatCodeBlockActionNfResponse> callback);

    IConnect gfSetPrivacy(SetPrivacyNfRequest request, LspCallback<BaseResponse> callback);

    /**
     * gfCompletions and gfStreamCompletions take the same CompletionRpcRequest bean. The streaming
     * form swaps LspCallback for LspProgressCallback, whose second type argument is the progress
     * notification bean CompletionProgressNfResponse, alongside the final CompletionRpcResponse.
     */
    IConnect gfCompletions(CompletionRpcRequest request, LspCallback<CompletionRpcResponse> callback);

    IConnect gfStreamCompletions(CompletionRpcRequest request, LspProgressCallback<CompletionRpcResponse, CompletionProgressNfResponse> callback);

    IConnect cancel(CancelNfRequest request, LspCallback<BaseResponse> callback);

    /**
     * Sign-in has several separate Rpcs: device code, access token, token refresh, OAuth login,
     * OAuth refresh, user info and logout, each with its own response bean. This interface itself
     * imposes no order among them.
     */
    IConnect gfDeviceCode(DeviceCodeRpcRequest request, LspCallback<DeviceCodeRpcResponse> callback);

    /**
     * gfProductConfig, gfUpdateWorkspaceProductConfig, gfProxyAgentConfig and gfConfig are
     * distinct configuration Rpcs with distinct response beans. A result from one cannot be passed
     * where another is expected.
     */
    IConnect gfProductConfig(ProductConfigRpcRequest request,
                        LspCallback<ProductConfigRpcResponse> callback);

    IConnect gfSetRuntimeEndpoint(SetRuntimeEndpointRpcRequest request,
                            LspCallback<SetRuntimeEndpointRpcResponse> callback);

    IConnect gfAccessToken(AccessTokenRpcRequest request, LspCallback<AccessTokenRpcResponse> callback);

    /**
     * gfChat streams like gfStreamCompletions. It pairs the final ChatRpcResponse with
     * ChatProgressNfResponse notifications through LspProgressCallback.
     */
    IConnect gfChat(ChatRpcRequest request, LspProgressCallback<ChatRpcResponse, ChatProgressNfResponse> callback);

    IConnect gfRateAssistant(RateAssistantRpcRequest request, LspCallback<RateAssistantRpcResponse> callback);

    IConnect gfLogout(LogoutRpcRequest request,
                             LspCallback<LogoutRpcResponse> callback);

    IConnect gfRefreshToken(RefreshTokenRpcRequest request, LspCallback<RefreshTokenRpcResponse> callback);

    IConnect gfASTImportParse(ASTImportParseRpcRequest request,
                               LspCallback<ASTImportParseRpcResponse> callback);

    IConnect gfProxyAgentConfig(ProxyAgentConfigRpcRequest request,
                                LspCallback<ProxyAgentConfigRpcResponse> callback);

    /**
     * gfCommitReport takes no callback, so the caller receives only the IConnect and no typed
     * reply through this method. The code-review telemetry calls, the click, toggle and activity
     * reports, and unitTestUploadError and unitTestReport share this shape.
     */
    IConnect gfCommitReport(CommitReportRpcRequest request);

    IConnect gfCheckUpdate(CheckUpdateRpcRequest request, LspCallback<CheckUpdateRpcResponse> callback);

    IConnect gfUpdateWorkspaceProductConfig(UpdateWorkspaceProductConfigRpcRequest request,
                                            LspCallback<UpdateWorkspaceProductConfigRpcResponse> callback);

    /**
     * gfKnowledgeBaseList and gfKnowledgeBaseRetrievals are separate Rpcs, as is
     * gfCodebaseRetrievals further down. Each has its own request bean and response bean.
     */
    IConnect gfKnowledgeBaseList(KnowledgeBaseListRpcRequest request, LspCallback<KnowledgeBaseListRpcResponse> callback);

    IConnect gfKnowledgeBaseRetrievals(KnowledgeBaseRetrievalsRpcRequest request, LspCallback<KnowledgeBaseRetrievalsRpcResponse> callback);

    IConnect gfOauthLogin(OauthRpcRequest request, LspCallback<OAuthRpcResponse> callback);

    IConnect gfUserInfo(UserInfoRpcRequest request, LspCallback<UserInfoRpcResponse> callback);

    IConnect gfOauthRefresh(OauthRefreshRpcRequest request, LspCallback<OAuthRefreshRpcResponse> callback);

    IConnect gfConfig(ConfigRpcRequest request, LspCallback<ConfigRpcResponse> callback);

    IConnect gfCodebaseRetrievals(CodebaseRetrievalsRpcRequest request, LspCallback<CodebaseRetrievalsRpcResponse> callback);

    /**
     * gfSetCurrentChatModel returns its outcome as a SetCurrentChatModelRpcResponse through the
     * callback, unlike the report calls that follow.
     */
    IConnect gfSetCurrentChatModel(SetCurrentChatModelRpcRequest request, LspCallback<SetCurrentChatModelRpcResponse> callback);
    // code review
    IConnect gfTelemetryCodeReviewTrigger(CodeReviewTriggerRpcRequest request);
    // code review
    IConnect gfTelemetryIgnoreReview(CodeReviewIgnoreRpcRequest request);
    // code review
    IConnect gfTelemetryReviewInteraction(CodeReviewInteractionRpcRequest request);
    // code review
    IConnect gfTelemetryReviewFeedback(CodeReviewFeedbackRpcRequest request);

    IConnect gfChatClickReport(ChatClickReportRpcRequest request);

    IConnect gfCompletionToggleReport(CompletionToggleRpcRequest request);

    /**
     * gfCodeReviewParseExtra is the only code-review call here that takes a callback. It delivers
     * a CodeReviewParseRpcResponse, while the other code-review calls only report.
     */
    IConnect gfCodeReviewParseExtra(CodeReviewParseRpcRequest request, LspCallback<CodeReviewParseRpcResponse> callback);

    IConnect gfActivityNotifyReport(ActivityNotifyReportRpcRequest request);

    <T extends BaseResponse> void handleResponses(List<T> responses);

    /**
     * isLanguageServerStarted and isLanguageServerAlive are separate probes returning separate
     * booleans. From this interface alone, one cannot be assumed to imply the other.
     */
    boolean isLanguageServerStarted();

    boolean isLanguageServerAlive();

    /**
     * startupLanguageServer takes a needConnect flag alongside the Project, while init takes only
     * a Project. The signatures state no required order between them.
     */
    void startupLanguageServer(Project project, boolean needConnect);

    /**
     * write accepts an already-built byte array, which bypasses the typed request beans and
     * callbacks used by every other call here.
     */
    void write(byte[] sendData);

    void init(Project mProject);

    /**
     * unitTestUploadError and unitTestReport both take UnitTestReportRpcRequest and no callback.
     * Only unitTestGetConfig returns data, as a UnitTestGetConfigRpcResponse.
     */
    IConnect unitTestUploadError(UnitTestReportRpcRequest request);

    IConnect unitTestGetConfig(UnitTestGetConfigRpcRequest request, LspCallback<UnitTestGetConfigRpcResponse> callback);

    IConnect unitTestReport(UnitTestReportRpcRequest request);
}
