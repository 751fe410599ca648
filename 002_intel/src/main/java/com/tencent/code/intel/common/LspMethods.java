/*
 * Methods spoken with the language server. toString gives the name written on the wire; the
 * standard protocol methods keep their standard names.
 */
package com.tencent.code.intel.common;

public enum LspMethods {
    Initialize("initialize"),
    Initialized("initialized"),
    /**
     * Names that start with "$/" follow the Language Server Protocol convention for protocol-level
     * messages. Cancel and progress are keyed by a request id or a token, not by a document.
     */
    CancelRequest("$/cancelRequest"),
    Progress("$/progress"),
    TextDocumentDidOpen("textDocument/didOpen"),
    TextDocumentDidChange("textDocument/didChange"),
    TextDocumentDidClose("textDocument/didClose"),
    TextDocumentDidFocus("textDocument/didFocus"),
    TextDocumentImportsParse("textDocument/importsParse"),
    /**
     * This is the standard request the server sends to ask for the open folders, while the
     * didChange entry below is the client's notification that they changed.
     */
    ServerWorkspaceFolders("workspace/workspaceFolders"),
    WorkspaceDidChangeWorkspaceFolders("workspace/didChangeWorkspaceFolders"),
    /**
     * These three are requests from the server whose params are read by
     * DocumentContextRpcServerRequest: a document's uri and a position.
     */
    GFGetDocumentDefinitions("document/definitions"),
    GFGetDocumentReferences("document/references"),
    GFGetDocumentImplementations("document/implementations"),
    GFConfig("config/get"),
    GFProductConfig("productConfig/get"),
    GFProductConfigChange("productConfig/changed"),
    GFWorkspaceProductConfigChange("productConfig/workspaceChanged"),
    GFProxyAgentConfig("config/proxy"),
    GFSetRuntimeEndpoint("config/endpoint"),
    GFSetPrivacy("config/privacy"),
    GFServerLog("server/log"),
    GFOpenUrl("window/openUrl"),
    GFNewVersion("update/newVersion"),
    GFCheckUpdate("update/check"),
    GFErrorUpdateCheckFailed("update/checkFailed"),
    GFAuthentication("auth/login"),
    GFDeviceCode("auth/deviceCode"),
    GFAccessToken("auth/accessToken"),
    GFRefreshToken("auth/refreshToken"),
    GFLogout("auth/logout"),
    GFPKCEOAuth("auth/oauth"),
    GFPKCERefreshToken("auth/oauthRefresh"),
    GFPKCEUserInfo("auth/userInfo"),
    GFCompletions("completion/get"),
    GFStreamCompletions("completion/stream"),
    GFNotifyAcceptCompletion("completion/accepted"),
    GFNotifyAcceptCompletionLine("completion/acceptedLine"),
    GFNotifyAcceptCompletionWord("completion/acceptedWord"),
    GFFeedback("completion/feedback"),
    GFCompletionToggleReport("report/completionToggle"),
    GFChat("chat/send"),
    GFRateAssistant("chat/rate"),
    GFChatCodeBlockAction("chat/codeBlockAction"),
    GFChatClickReport("report/chatClick"),
    GFRaffle("chat/raffle"),
    GFActivityNotifyReport("report/activity"),
    GFSetCurrentChatModel("chat/setModels"),
    GFCodebaseRetrievals("codebase/retrievals"),
    GFKnowledgeBaseList("knowledgeBase/list"),
    GFKnowledgeBaseRetrievals("knowledgeBase/retrievals"),
    GFCodeReviewTrigger("review/trigger"),
    GFCodeReviewIgnoreReviewComment("review/ignore"),
    GFCodeReviewInteraction("review/interaction"),
    GFCodeReviewFeedBack("review/feedback"),
    GFCodeReviewParseExtra("review/parseExtra"),
    GFCodeCommitReport("report/codeCommit"),
    GFCommitGenerateReport("report/commitGenerate"),
    GFCommitFeedbackReport("report/commitFeedback"),
    GFCommitDiffReport("report/commitDiff"),
    GFCommitLogReport("report/commitLog"),
    GFUnitTestGetConfig("unitTest/config"),
    GFUnitTestReport("unitTest/report"),
    GFUnitTestUploadError("unitTest/uploadError");

    private final String method;

    LspMethods(String method) {
        this.method = method;
    }

    /**
     * Returns the wire name instead of the constant's identifier, so concatenating or formatting a
     * constant writes the method string; for example, GFChat becomes "chat/send". name() still
     * gives "GFChat", and valueOf only accepts identifiers, so mapping an incoming method name
     * back to a constant needs a search of values() comparing toString.
     */
    @Override
    public String toString() {
        return method;
    }
}
