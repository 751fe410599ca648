/*
 * Bridges the sidebar chat view and the language server. The view calls the public handlers with
 * payload beans. Each handler builds an RPC request, starts it through LspManager, and sends
 * streamed progress, success and failure back to the view and to an optional Consumer. The main
 * chat, follow-up and summary requests each keep their own IConnect handle, and starting a new
 * request of one kind cancels the running one of that kind. Each request collects its text in a
 * buffer of its own. Request and response data are kept per message id so that a later rating can send
 * them along with the score.
 */
package com.tencent.code.intel.ui.sidebar.conversation;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.api.IComponent;
import com.tencent.code.intel.api.IConnect;
import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.item.CodeReferencesBean;
import com.tencent.code.intel.bean.item.NetworkErrorBean;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.bean.item.ReferenceBean;
import com.tencent.code.intel.bean.item.agent.AgentAction;
import com.tencent.code.intel.bean.item.contextvariable.ContextVariable;
import com.tencent.code.intel.bean.request.Rpc.ChatRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.RaffleRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.RateAssistantRpcRequest;
import com.tencent.code.intel.bean.response.Notification.ChatProgressNfResponse;
import com.tencent.code.intel.bean.response.Rpc.ChatRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.RaffleRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.RateAssistantRpcResponse;
import com.tencent.code.intel.callback.LspCallback;
import com.tencent.code.intel.callback.LspProgressCallback;
import com.tencent.code.intel.common.ChatRole;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.impl.auth.TencentCloudExternalLinkV2Service;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.bean.CancelBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.CopyBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionDoneBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionFailBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionPartialBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FileRefClickBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.InsertBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.LogBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.RaffleReplyBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.RatingBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.ReadyBean;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ChatConversation;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Consumer;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatSummaryNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.webview.WebViewConversation;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;

import org.apache.http.util.TextUtils;

public class ConversationManager {
    /**
     * Project used for every RPC request, editor lookup and disposal check; callbacks stop early
     * when it is null or disposed.
     */
    private Project project;

    /**
     * Chat view that receives every partial, done, fail and system reply; the constructor always
     * builds it as a ChatConversation, because isWebviewEnable returns false.
     */
    private IConversation conversation;
    /**
     * Handle of the running main chat request. fetchChatCompletion replaces it, and a timeout or a
     * cancel with a matching task id clears it; onProgress drops tokens once it is null.
     */
    private IConnect chatConnect;
    /**
     * Handle of the running follow-up request, replaced by each fetchFollowup call and cleared on
     * timeout.
     */
    private IConnect followupConnect;
    /**
     * Handle of the running summary request, replaced by each summaryChatCompletion call and
     * cleared on timeout.
     */
    private IConnect summaryChatConnect;
    // 处理评分数据的临时数据
    private HashMap<String, RateAssistantRpcRequest.Params> ratingParamMap = new HashMap<>();
    /**
     * Popup built once per manager and reused by showCodePop.
     */
    private CodePopupMenu codePopupMenu;
    private long lastTime;

    /**
     * Builds the popup and the view before anything else, because the view is handed this manager
     * and calls back into it.
     */
    public ConversationManager(Project project) {
        this.project = project;
        this.codePopupMenu = new CodePopupMenu(project);
        if (isWebviewEnable()) {
            this.conversation = new WebViewConversation(project,this);
        } else {
            this.conversation = new ChatConversation(project,this);
        }
        this.addLookAndFeelChangeListener();
    }

    /**
     * 处理右键菜单
     *
     * @param project
     * @param data
     */
    public void handleIntentionAction(Project project, ChatTriggerData data) {
        // The project argument is passed through to the view as given, not replaced by the field.
        this.conversation.sendIntentionAction(project, data);
    }

    /**
     * 主动释放资源
     */
    public void release() {
        if (this.conversation != null) {
            this.conversation.release();
        }
    }

    /**
     * 获取发送对话页面
     *
     * @param component
     * @return
     */
    public JComponent getComponent(IComponent component) {
        // Returns the view's Swing component; showCodePop calls the same method with null to
        // anchor its popup.
        return this.conversation.getComponent(component);
    }

    /**
     * JCEF对象上报
     */
    public void log(LogBean bean) {
        LogManager.info(this.getClass(), bean.getContent());
    }

    /**
     * 准备发送数据
     *
     * @param bean
     */
    public void ready(ReadyBean bean) {

    }

    /**
     * 获取chat检查结果
     *
     * @param bean
     */
    public synchronized void fetchChatCompletion(FetchChatCompletionBean bean, Consumer consumer) {
        // Stops any earlier chat request first, so only one main chat streams into the view at a
        // time.
        if (this.chatConnect != null) {
            this.chatConnect.cancel(this.project);
            this.chatConnect = null;
        }
        // A buffer of this request only, so the answer never mixes with text from other requests.
        StringBuilder chatProgress = new StringBuilder();

        FetchChatCompletionBean.FetchChatCompletion playLoad = bean.getPayload();
        ChatRpcRequest chatRpcRequest = ChatRpcRequest.getChatCommitRpcRequest(project, playLoad.getSeed(), playLoad.getChatSource(),
                playLoad.getMessages(), playLoad.getConversation_id(), playLoad.getMessage_id(),
                playLoad.getTopic(), playLoad.getInstruction(), playLoad.getReferences(), playLoad.getCodeActionType(),
                playLoad.getModel(), playLoad.getExtra(), playLoad.getChatExtra(), playLoad.getMessagesV3());

        // Context variables are set on the request only when the list has entries; a null or empty
        // list leaves the request's default untouched.
        List<ContextVariable> contextVariables = playLoad.getContextVariables();
        if (CollectionUtils.isNotEmpty(contextVariables)) {
            chatRpcRequest.getParams().setContextVariables(contextVariables);
        }

        // Filled only on the vulnerability-check path and added to the references of the finishing
        // progress token, so the link to the checked code shows once the answer is complete.
        List<ReferenceBean> referenceFileList = new ArrayList<>();
        // The rest of the setup, including creating chatConnect, runs inside this UI-thread task,
        // so the method can return before the request has started.
        ThreadManager.getInstance().runUiThreadSave(() -> {
            if (Constant.CHAT_CMD.CHECK_VULNERABILITIES.getInstruction().equals(playLoad.getInstruction())) {
                CodeReferencesBean codeReferencesBean = CopilotEditorUtils
                        .getCodeInfo(this.project, Constant.CHAT_CMD.CHECK_VULNERABILITIES);
                // With no open code to check, the user gets a localized system reply and the
                // consumer gets that text followed by completion. No request is sent and
                // chatConnect stays null.
                if (codeReferencesBean == null) {
                    this.conversation
                            .sendSystemReply(new RaffleReplyBean(LocaleManager.get("check_vulnerabilities_no_open_file")));
                    if (consumer != null) {
                        consumer.onNext(LocaleManager.get("check_vulnerabilities_no_open_file"));
                        consumer.onComplete();
                    }
                    return;
                }
                // The request's references are replaced by the single code block taken from the
                // editor.
                chatRpcRequest.getParams().setReferences(List.of(codeReferencesBean));
                //计算出referenceFileList
                Position start = codeReferencesBean.getRange().getStart();
                Position end = codeReferencesBean.getRange().getEnd();
                // The anchor keeps 0-based positions, while the label below uses 1-based lines.
                // For example, start 10:4 and end 12:0 give "#L10:4-12:0" and a label
                // "name:11-13".
                String linkHash = String.format("#L%d:%d-%d:%d", start.getLine(), start.getCharacter(), end.getLine(),
                        end.getCharacter());
                referenceFileList
                        .add(new ReferenceBean(String.format("%s:%d-%d", codeReferencesBean.getFilename(),
                                start.getLine() + 1, end.getLine() + 1), codeReferencesBean.getUrl() + linkHash));
                // The request's messages are replaced by the fixed two-message vulnerability
                // prompt.
                chatRpcRequest.getParams().setMessages(getCheckVulnerabilitiesMessages());
            }
            // Start time used to report elapsed milliseconds in both the done and the fail beans.
            long begin = System.currentTimeMillis();
            // Stores the request under its message id before sending, so a rating can send it even
            // if no response arrives.
            this.updateRatingMap(chatRpcRequest.getParams().getMessageId(), chatRpcRequest.getParams(), null);
            // Keeps the connection handle in the field so cancel, a timeout and the next fetch can
            // stop this request.
            this.chatConnect = LspManager.getLsp().gfChat(chatRpcRequest,
                    new LspProgressCallback<ChatRpcResponse, ChatProgressNfResponse>() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onProgress(ChatProgressNfResponse chatProgressNfResponse) {
                            if (ConversationManager.this.project == null || ConversationManager.this.project.isDisposed()) {
                                return;
                            }
                            // Drops tokens after a cancel or timeout (chatConnect null), when the
                            // view is no longer running, or when the token belongs to a different
                            // message id than this request's.
                            if (ConversationManager.this.project == null || ConversationManager.this.project.isDisposed() ||
                                    ConversationManager.this.chatConnect == null || !ConversationManager.this.getConversation().isRunning() ||
                                    !chatProgressNfResponse.getChatProgress()
                                            .getToken().equals(playLoad.getMessage_id())) {
                                return;
                            }

                            List<ReferenceBean> referenceFileBeanList = null;
                            // Server references are used only when the list has entries; otherwise
                            // the field stays null unless the local list is added below.
                            if (!CollectionUtils.isEmpty(chatProgressNfResponse.getChatProgress().getValue().getReferences())) {
                                referenceFileBeanList = chatProgressNfResponse
                                        .getChatProgress().getValue().getReferences();
                            }
                            String content = chatProgressNfResponse.getChatProgress()
                                    .getValue().getContent();
                            String message = chatProgressNfResponse.getChatProgress()
                                    .getValue().getMessage();
                            String taskId = chatProgressNfResponse.getChatProgress()
                                    .getValue().getTaskId();
                            String enterpriseId = chatProgressNfResponse.getChatProgress()
                                    .getValue().getEnterpriseId();
                            boolean isFinished = chatProgressNfResponse.getChatProgress().getValue().isFinish();
                            AgentAction agentAction = chatProgressNfResponse.getChatProgress()
                                    .getValue().getAgentAction();

                            // On the final token, the locally built reference list is added to the
                            // server's list, or used on its own if the server sent none. addAll
                            // changes the list held by the response object.
                            if (isFinished) {
                                if (referenceFileBeanList == null) {
                                    referenceFileBeanList = referenceFileList;
                                } else {
                                    referenceFileBeanList.addAll(referenceFileList);
                                }
                            }

                            // A non-empty enterprise id triggers an account switch, but only when
                            // the product uses the external link V2 flow.
                            if (!TextUtils.isEmpty(enterpriseId) && ProductService.getInstance().isExternalLinkV2()) {
                                TencentCloudExternalLinkV2Service service = new TencentCloudExternalLinkV2Service(project);
                                service.autoSwitchAccount(enterpriseId);
                            }

                            // Empty or null content is treated as "", so the buffer and the
                            // partial bean never get null.
                            if (TextUtils.isEmpty(content)) {
                                content = "";
                            }
                            chatProgress.append(content);
                            // The response for rating is rebuilt from the whole buffer on every
                            // token, so the map always holds the latest full text.
                            ChatMessage chatMessage = new ChatMessage(ChatRole.ASSISTANT.toString(), chatProgress.toString());
                            ConversationManager.this.updateRatingMap(chatProgressNfResponse.getChatProgress().getToken(), null, chatMessage);
                            // The view gets both the new chunk and the full text so far; the
                            // consumer gets only the chunk.
                            conversation.sendFetchChatCompletionPartial(
                                    new FetchChatCompletionPartialBean(content, chatProgress.toString(),
                                            referenceFileBeanList, taskId, message, isFinished, agentAction));

                            if (consumer != null) {
                                consumer.onNext(content);
                            }
                        }

                        @Override
                        public void onSuccess(ChatRpcResponse result) {
                            if (ConversationManager.this.project == null || ConversationManager.this.project.isDisposed()) {
                                return;
                            }
                            // Only the first choice is used. Its content is sent both as the chunk
                            // and as the full text, because this result is not built from the
                            // streamed buffer.
                            if (result.getChatBean() != null && !CollectionUtils.isEmpty(result.getChatBean().getChoices())) {
                                String content = result.getChatBean().getChoices().get(0).getContent();
                                String message = result.getChatBean().getChoices().get(0).getMessage();
                                String taskId = result.getChatBean().getChoices().get(0).getTaskId();
                                boolean isFinished = result.getChatBean().getChoices().get(0).isFinish();
                                List<ReferenceBean> referenceFileBeanList = result.getChatBean().getChoices().get(0).getReferences();
                                AgentAction agentAction = result.getChatBean().getChoices().get(0).getAgentAction();

                                conversation.sendFetchChatCompletionPartial(
                                        new FetchChatCompletionPartialBean(content, content,
                                                referenceFileBeanList, taskId, message, isFinished, agentAction));
                            }

                            // Done is sent on every success that reaches this point, even when the
                            // result has no choices.
                            conversation.sendFetchChatCompletionDone(new FetchChatCompletionDoneBean(System.currentTimeMillis() - begin));

                            if (consumer != null) {
                                consumer.onComplete();
                            }
                            LogManager.info(ConversationManager.class, "fetchChatCompletion-onSuccess:" + chatProgress.toString());
                        }

                        @Override
                        public void onFailed(int code, String msg, Object data, ChatRpcResponse rpcResponse) {
                            if (ConversationManager.this.project == null || ConversationManager.this.project.isDisposed()) {
                                return;
                            }
                            // Starts from the server message. The branches below may replace both
                            // the message and the code that the consumer receives.
                            String errMsg = msg;
                            LogManager.info(ConversationManager.class, "handleRequest onFailed, info :" + msg + ", data:" + data);
                            try {
                                // -2 is handled as a timeout. It gets a localized prefix and the
                                // connection is cancelled and cleared, so later tokens are
                                // dropped.
                                if (code == -2) {
                                    errMsg = LocaleManager.get("request_timeout_try_later") + msg;
                                    if (ConversationManager.this.chatConnect != null) {
                                        ConversationManager.this.chatConnect.cancel(project);
                                        ConversationManager.this.chatConnect = null;
                                    }
                                } else if (data != null) {
                                    // With error data, the code becomes Integer.MIN_VALUE unless a
                                    // check below sets it. The checks run in order and the last
                                    // match wins; for example, a network error with status 403 and
                                    // an inner code 0 ends with code 403 and the original message.
                                    code = Integer.MIN_VALUE;
                                    try {
                                        NetworkErrorBean errorInfo = rpcResponse.getErrorData();
                                        if (errorInfo != null) {
                                            if (errorInfo.isCanceled()) {
                                                errMsg = LocaleManager.get("stop_chat_tips");
                                            }
                                            if (errorInfo.isNetworkError()) {
                                                code = errorInfo.getHttpStatusCode();
                                            }
                                            if (errorInfo.getHttpStatusCode() == 401 || errorInfo.getHttpStatusCode() == 403) {
                                                code = errorInfo.getHttpStatusCode();
                                                errMsg = msg;
                                            }
                                            // A non-zero inner error code overrides everything set
                                            // above. For example, inner code 1001 gives code 1001
                                            // and the message "ERROR_CODE: 1001".
                                            if (errorInfo.getErrorInfo() != null && errorInfo.getErrorInfo().getCode() != 0) {
                                                code = errorInfo.getErrorInfo().getCode();
                                                errMsg = "ERROR_CODE: " + code;
                                            }
                                            LogManager.info(ConversationManager.class, "parse error info, code:" + code + ", msg:" + errMsg);
                                        }
                                    } catch (Exception e) {
                                        // If reading the error data throws, the exception message
                                        // is shown instead and the code stays as set so far.
                                        errMsg = e.getMessage();
                                    }
                                }

                                // The fail bean carries elapsed time; a null data with a code
                                // other than -2 passes the server code and message through
                                // unchanged.
                                conversation.sendFetchChatCompletionFail(new FetchChatCompletionFailBean(errMsg, System.currentTimeMillis() - begin, true));
                                if (consumer != null) {
                                    consumer.onError(code, new Consumer.StringError(errMsg));
                                }
                            } catch (Exception e) {
                                // Failures while reporting the error are only logged, so a broken
                                // view or consumer cannot throw back into the LSP callback.
                                LogManager.warn(ConversationManager.class, "handleRequest onFailed:" + e + ", data: " + data);
                            }

                        }
                    });
            // Stores the payload's task id on the handle; cancel compares against it before
            // stopping this request.
            this.chatConnect.setTaskId(playLoad.getTaskId());
        });
    }

    /**
     * Same as the two-argument form without a consumer; only the view is notified.
     */
    public void fetchChatCompletion(FetchChatCompletionBean bean) {
        fetchChatCompletion(bean, null);
    }

    public void fetchFollowup(FetchChatCompletionBean bean, Consumer consumer) {
        // When follow-ups are disabled, it returns without calling the consumer, so a caller
        // waiting for completion gets no signal.
        if (!ProductService.getInstance().isFollowupEnabled()) {
            return;
        }

        if (this.followupConnect != null) {
            this.followupConnect.cancel(this.project);
            this.followupConnect = null;
        }
        // A buffer of this request only; follow-up tokens are not appended to it.
        StringBuilder chatProgress = new StringBuilder();

        FetchChatCompletionBean.FetchChatCompletion playLoad = bean.getPayload();
        ChatRpcRequest chatRpcRequest = ChatRpcRequest.getChatRpcRequest(project, playLoad.getSeed(), playLoad.getChatSource(),
                playLoad.getMessages(), playLoad.getConversation_id(), playLoad.getMessage_id(),
                playLoad.getTopic(), playLoad.getInstruction(), playLoad.getReferences(), playLoad.getCodeActionType(), playLoad.getModel(),
                1600, playLoad.getTimeout(), playLoad.getChat_message_id(),
                playLoad.getMessagesV3());
        // The consumer is called without null checks here, so callers must pass one.
        this.followupConnect = LspManager.getLsp().gfChat(chatRpcRequest, new LspProgressCallback<ChatRpcResponse, ChatProgressNfResponse>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(ChatProgressNfResponse chatProgressNfResponse) {
                // Tokens with missing progress data or empty content are skipped, so the consumer
                // only receives non-empty chunks.
                if (chatProgressNfResponse == null || chatProgressNfResponse.getChatProgress() == null
                        || chatProgressNfResponse.getChatProgress().getValue() == null
                        || TextUtils.isEmpty(chatProgressNfResponse.getChatProgress().getValue().getContent())) {
                    return;
                }

                String content = chatProgressNfResponse.getChatProgress().getValue().getContent();
                consumer.onNext(content);
            }

            @Override
            public void onSuccess(ChatRpcResponse result) {
                consumer.onComplete();
                LogManager.info(ConversationManager.class, "fetchFollowup-onSuccess:" + chatProgress.toString());
            }

            @Override
            public void onFailed(int code, String msg, Object data, ChatRpcResponse rpcResponse) {
                // A timeout (-2) cancels and clears the follow-up handle. Every failure, timeout
                // or not, is passed to the consumer with the raw code and message.
                if (code == -2 && ConversationManager.this.followupConnect != null) {
                    ConversationManager.this.followupConnect.cancel(ConversationManager.this.project);
                    ConversationManager.this.followupConnect = null;
                }
                consumer.onError(code, new Consumer.StringError(msg));
            }
        });
        // Task id stored as in fetchChatCompletion, although cancel only checks the main chat
        // handle.
        this.followupConnect.setTaskId(playLoad.getTaskId());
    }

    /**
     * Collects the whole streamed answer into the shared buffer and gives it to the notifier in
     * one piece on success. Nothing is shown in the view.
     */
    public void summaryChatCompletion(FetchChatCompletionBean bean, ChatSummaryNotifier notifier) {
        if (summaryChatConnect != null) {
            summaryChatConnect.cancel(project);
            summaryChatConnect = null;
        }
        StringBuilder chatProgress = new StringBuilder();

        FetchChatCompletionBean.FetchChatCompletion playLoad = bean.getPayload();
        // Unlike the follow-up request, this one passes the payload's own max token value.
        ChatRpcRequest chatRpcRequest = ChatRpcRequest.getChatRpcRequest(project, playLoad.getSeed(), playLoad.getChatSource(),
                playLoad.getMessages(), playLoad.getConversation_id(), playLoad.getMessage_id(),
                playLoad.getTopic(), playLoad.getInstruction(), playLoad.getReferences(), playLoad.getCodeActionType(), playLoad.getModel(),
                playLoad.getMax_tokens());
        summaryChatConnect = LspManager.getLsp().gfChat(chatRpcRequest, new LspProgressCallback<ChatRpcResponse, ChatProgressNfResponse>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(ChatProgressNfResponse chatProgressNfResponse) {
                if (chatProgressNfResponse == null || chatProgressNfResponse.getChatProgress() == null
                        || chatProgressNfResponse.getChatProgress().getValue() == null
                        || TextUtils.isEmpty(chatProgressNfResponse.getChatProgress().getValue().getContent())) {
                    return;
                }

                String content = chatProgressNfResponse.getChatProgress().getValue().getContent();
                // Appends to this request's own buffer, so other requests cannot change it.
                chatProgress.append(content);
            }

            @Override
            public void onSuccess(ChatRpcResponse result) {
                // Passes the buffer at success time; with no non-empty tokens this is an empty
                // string.
                notifier.onSuccess(chatProgress.toString());
                LogManager.info(ConversationManager.class, "summaryChatCompletion-onSuccess:" + chatProgress.toString());
            }

            @Override
            public void onFailed(int code, String msg, Object data, ChatRpcResponse rpcResponse) {
                // Same timeout handling as the follow-up; the notifier gets no code or message,
                // only onFailed.
                if (code == -2 && ConversationManager.this.summaryChatConnect != null) {
                    ConversationManager.this.summaryChatConnect.cancel(ConversationManager.this.project);
                    ConversationManager.this.summaryChatConnect = null;
                }
                notifier.onFailed();
            }
        });
        this.summaryChatConnect.setTaskId(playLoad.getTaskId());
    }


    /**
     * 评分
     *
     * @param bean
     */
    public void rating(RatingBean bean) {
        // Reuses the params stored for this message id, so the saved request and response go out
        // with the score. A message id never seen before gets fresh params with only the fields
        // set below.
        RatingBean.Rating playLoad = bean.getPayload();
        RateAssistantRpcRequest.Params params;
        if (this.ratingParamMap.containsKey(playLoad.getMessageId())) {
            params = this.ratingParamMap.get(playLoad.getMessageId());
        } else {
            params = new RateAssistantRpcRequest.Params();
        }
        params.setConversationId(playLoad.getConversationId());
        params.setScore(playLoad.getScore());
        params.setMessageId(playLoad.getMessageId());
        params.setFeedback(playLoad.getFeedback());
        params.setLabels(playLoad.getLabels());

        RateAssistantRpcRequest rateAssistantRpcRequest = RateAssistantRpcRequest.getAssistantRpcRequest(this.project, params);
        // A successful rating then asks for a raffle reply; a failed rating is only logged.
        LspManager.getLsp().gfRateAssistant(rateAssistantRpcRequest, new LspCallback<RateAssistantRpcResponse>() {
            @Override
            public void onSuccess(RateAssistantRpcResponse result) {
                ConversationManager.this.getRaffle(ConversationManager.this.project);
            }

            @Override
            public void onFailed(int code, String msg, Object data, RateAssistantRpcResponse rpcResponse) {
                LogManager.warn(ConversationManager.class, "onFailed-RateAssistantRpcResponse:" + msg);
            }
        });
    }

    /**
     * 取消
     *
     * @param bean
     */
    public void cancel(CancelBean bean) {
        // Cancels only when the payload's task id matches the one stored on the running chat
        // handle. Follow-up and summary handles are never cancelled here, and the comparison uses
        // ==.
        if (this.chatConnect != null && bean != null && bean.getPayload() != null
                && bean.getPayload().getTaskId() == this.chatConnect.getTaskId()) {
            this.chatConnect.cancel(this.project);
            this.chatConnect = null;
        }
    }

    /**
     * 展开插入代码的弹窗
     *
     * @param bean
     */
    public void showCodePop(InsertBean bean) {
        // The popup is anchored to the view component, fetched with a null IComponent.
        codePopupMenu.showPop(bean.getPayload().getContent(), conversation.getComponent(null));
    }

    /**
     * 复制内容
     *
     * @param bean
     */
    public void copy(CopyBean bean) {
        // Puts the payload text on the system clipboard with no owner, so no callback runs when
        // another program replaces it.
        StringSelection stringSelection = new StringSelection(bean.getPayload().getContent());
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(stringSelection, null);
    }

    private void getRaffle(Project project) {
        // Asks for a raffle tied to the rate_assistant event; it is called only after a rating
        // succeeds.
        RaffleRpcRequest raffleRpcRequest = RaffleRpcRequest.getRaffleRpcRequest("rate_assistant", "", project);
        LspManager.getLsp().gfRaffle(raffleRpcRequest, new LspCallback<RaffleRpcResponse>() {
            @Override
            public void onSuccess(RaffleRpcResponse result) {
                super.onSuccess(result);
                // A system reply is shown only when a raffle with a non-empty reply comes back;
                // otherwise nothing happens.
                if (result.getRaffle() != null && !TextUtils.isEmpty(result.getRaffle().getReply())) {
                    ConversationManager.this.conversation.sendSystemReply(new RaffleReplyBean(result.getRaffle()
                            .getReply()));
                }
            }
        });
    }

    /**
     * Builds one entry per message id, merging the request and the response across calls. A null
     * argument leaves the stored field unchanged, and an empty message id is ignored. For example,
     * the send step passes only the request and each token passes only the response.
     */
    private void updateRatingMap(String messageId, ChatRpcRequest.Params request, ChatMessage response) {
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        RateAssistantRpcRequest.Params params;
        if (this.ratingParamMap.containsKey(messageId)) {
            params = this.ratingParamMap.get(messageId);
        } else {
            params = new RateAssistantRpcRequest.Params();
            this.ratingParamMap.put(messageId, params);
        }
        if (request != null) {
            params.setRequest(request);
        }
        if (response != null) {
            params.setResponse(response);
        }
    }

    /**
     * Fixed prompt for the vulnerability check: a system message followed by a user message, in
     * that order, replacing the messages sent by the view.
     */
    private List<ChatMessage> getCheckVulnerabilitiesMessages() {
        List<ChatMessage> messages = new ArrayList<>();
        ChatMessage messageSystem = new ChatMessage(ChatRole.SYSTEM.toString(), "你是一个安全模型");
        ChatMessage messageUser = new ChatMessage(ChatRole.USER.toString(), "检测选中代码的安全问题");
        messages.add(messageSystem);
        messages.add(messageUser);
        return messages;
    }

    public void fileRefClick(FileRefClickBean bean) {
        // Runs on the UI thread because it opens editors and changes the selection. Any exception,
        // such as a bad URI, is logged and the click does nothing more.
        ThreadManager.getInstance().runUiThreadSave(() -> {
            try {
                VirtualFile virtualFile = bean.getPayload().getVirtualFile();
                if (virtualFile == null) {
                    // Without a VirtualFile in the payload, the file is looked up by the path part
                    // of the URI in the local file system. An unknown path gives null and ends the
                    // handler.
                    URI uri = new URI(bean.getPayload().getUri());
                    virtualFile = LocalFileSystem.getInstance().findFileByPath(uri.getPath());
                }
                if (virtualFile == null) {
                    return;
                }

                Range range = bean.getPayload().getRange();
                // With a displayable range, the editor opens at the start line, column 0. With no
                // range, or with dontDisplayRange set, the file opens at its default position.
                if (range != null && !range.isDontDisplayRange()) {
                    int line = range.getStart().getLine();
                    FileEditorManager.getInstance(this.project)
                            .openTextEditor(new OpenFileDescriptor(this.project, virtualFile, line, 0), true);
                } else {
                    FileEditorManager.getInstance(this.project).openFile(virtualFile, true);
                }

                // The selection is applied to whichever text editor is selected after opening; if
                // there is none, the selection step and the callback are skipped.
                Editor editor = FileEditorManager.getInstance(this.project).getSelectedTextEditor();
                if (editor == null) {
                    return;
                }

                SelectionModel selectionModel = editor.getSelectionModel();
                if (range != null) {
                    if (!range.isDontSelectByRange()) {
                        int startOffset = CopilotEditorUtils.getLineStartOffsetByLine(editor, range.getStart().getLine());
                        int endOffset = CopilotEditorUtils.getLineStartOffsetByLine(editor, range.getEnd().getLine());
                        selectionModel.setSelection(startOffset + range.getStart().getCharacter(), endOffset + range.getEnd().getCharacter());
                    }
                } else {
                    // With no range at all, the whole document is selected.
                    selectionModel.setSelection(0, editor.getDocument().getTextLength());
                }

                // The callback runs only after the file is opened and the selection step is done,
                // and only when an editor was found.
                if (bean.getPayload().getNavigatedCallback() != null) {
                    bean.getPayload().getNavigatedCallback().onNavigated(this.project, virtualFile);
                }
            } catch (Exception e) {
                LogManager.warn(ConversationManager.class, "fileRefClick:" + e.toString());
            }
        });
    }

    private void addLookAndFeelChangeListener() {
    }

    private boolean isWebviewEnable() {
        return false;
    }

    /**
     * Exposes the view; the chat progress callback reads isRunning from it to decide whether to
     * drop tokens.
     */
    public IConversation getConversation() {
        return conversation;
    }
}
