/*
 * Streams a chat request over the language-server connection. request builds a payload from the
 * ChatAgentRequest and opens one gfChat connection whose callbacks push content, errors and
 * completion to the request's consumer. It returns a handle whose cancel stops that connection.
 * Only one connection is kept per adapter, so starting a new request cancels the previous one. The
 * connection, the last cancel bean and the cancelled flag are fields shared by request, the
 * callbacks and every returned handle.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.adapter;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.api.IConnect;
import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.request.Rpc.ChatRpcRequest;
import com.tencent.code.intel.bean.response.Notification.ChatProgressNfResponse;
import com.tencent.code.intel.bean.response.Rpc.ChatRpcResponse;
import com.tencent.code.intel.callback.LspProgressCallback;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.bean.CancelBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionBean;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Cancellable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Consumer;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.http.util.TextUtils;

public class InlineChatRequestAdapter implements ChatRequestAdapter {

    /**
     * Set only when a request had a consumer; handles read it when cancel runs, so they act on the
     * bean of the latest such request.
     */
    private CancelBean cancelBean;
    /**
     * Shared by all handles from this adapter; each new request sets it back to false.
     */
    private boolean isCanceled = false;
    private Project project;
    /**
     * Live streaming connection, or null when none is open or after cancellation.
     */
    private IConnect chatConnect;
    /**
     * Per-adapter counter; incrementAndGet gives the first request task id 2, the next 3, and so
     * on.
     */
    private final AtomicInteger taskId = new AtomicInteger(1);

    public InlineChatRequestAdapter(Project project) {
        this.project = project;
    }

    @Override
    public Cancellable request(ChatAgentRequest request) {
        isCanceled = false;
        // Any connection still open from an earlier request is cancelled first, so at most one
        // stream feeds a consumer.
        if (chatConnect != null) {
            // 取消chatConnect
            chatConnect.cancel(project);
            chatConnect = null;
        }
        FetchChatCompletionBean fetchChatCompletionBean = getFetchChatCompletionBean(request);
        FetchChatCompletionBean.FetchChatCompletion playLoad = fetchChatCompletionBean.getPayload();

        ChatRpcRequest chatRpcRequest = ChatRpcRequest.getChatRpcRequest(project, playLoad.getSeed(),
                playLoad.getChatSource(), playLoad.getMessages(), playLoad.getConversation_id(),
                playLoad.getMessage_id(), playLoad.getTopic(), playLoad.getInstruction(), playLoad.getReferences(),
                playLoad.getCodeActionType(), playLoad.getModel(), playLoad.getChatExtra());

        Consumer consumer = request.getConsumer();

        // Without a consumer no call is made and cancelBean is not updated; the handle's cancel
        // then finds no connection and returns.
        if (consumer != null) {
            chatConnect = LspManager.getLsp().gfChat(chatRpcRequest,
                    new LspProgressCallback<ChatRpcResponse, ChatProgressNfResponse>() {
                        @Override
                        public void onFailed(int code, String msg, Object data, ChatRpcResponse result) {
                            consumer.onError(code, new Consumer.StringError(msg));
                        }

                        @Override
                        public void onSuccess(ChatRpcResponse result) {
                            consumer.onComplete();
                        }

                        @Override
                        public void onProgress(ChatProgressNfResponse progress) {
                            // Progress arriving once the connection field has been cleared is
                            // dropped rather than forwarded.
                            if (chatConnect == null) {
                                return;
                            }
                            String content = progress.getChatProgress().getValue().getContent();
                            consumer.onNext(content);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
            // Tagging the connection with the payload task id lets cancel match the bean created
            // next against it.
            chatConnect.setTaskId(playLoad.getTaskId());
            cancelBean = new CancelBean(fetchChatCompletionBean.getPayload().getTaskId(), "gongfeng/fetch-chat-completion");
        }
        return new Cancellable() {
            @Override
            public boolean isCancelled() {
                return isCanceled;
            }

            @Override
            public void cancel() {
                isCanceled = true;
                InlineChatRequestAdapter.this.cancel(cancelBean);
            }
        };
    }

    private FetchChatCompletionBean getFetchChatCompletionBean(ChatAgentRequest request) {
        List<ChatMessage> convertedMessages = mergeMessage(request);

        FetchChatCompletionBean.FetchChatCompletion fetchChatCompletion = new FetchChatCompletionBean.FetchChatCompletion();

        // A fresh seed is taken for every request here, whereas the LSP adapter does so only on
        // resend.
        fetchChatCompletion.setSeed(ChatRpcRequest.changeSeed());
        fetchChatCompletion.setMessages(convertedMessages);
        fetchChatCompletion.setMessage_id(request.getMessageId());
        fetchChatCompletion.setChatSource(request.getChatSource());
        fetchChatCompletion.setTaskId(taskId.incrementAndGet());

        // The topic is the agent name or empty; the instruction stays empty unless a slash command
        // is present.
        fetchChatCompletion.setTopic(request.getAgent() != null ? request.getAgent() : "");
        fetchChatCompletion.setInstruction("");


        if (request.getSlashCommand() != null) {
            fetchChatCompletion.setInstruction(request.getSlashCommand().getName());
            // Under GF auth the edit command is sent as default; the model comes only from the
            // slash command.
            if (ProductService.getInstance().isGFAuth() && fetchChatCompletion.getInstruction().equals("edit")) {
                fetchChatCompletion.setInstruction("default");
            }
            fetchChatCompletion.setModel(request.getSlashCommand().getModel());
        }
        fetchChatCompletion.setCodeActionType(request.getCodeActionType());
        // Response length is capped at a fixed 1600 tokens, and the message id doubles as the
        // trace.
        fetchChatCompletion.setMax_tokens(1600);
        fetchChatCompletion.setTrace(request.getMessageId());
        fetchChatCompletion.setConversation_id(request.getConversationId());
        if (request.getExtra() != null) {
            fetchChatCompletion.setExtra(request.getExtra());
        }
        if (request.getChatExtra() != null) {
            fetchChatCompletion.setChatExtra(request.getChatExtra());
        }
        FetchChatCompletionBean fetchChatCompletionBean = new FetchChatCompletionBean();
        fetchChatCompletionBean.setPayload(fetchChatCompletion);
        return fetchChatCompletionBean;
    }

    /**
     * Copies the history, puts the system message first when present, and drops every message
     * whose content is null, empty or whitespace. For example, an empty system prompt plus user
     * "hi" leaves just user "hi".
     */
    private List<ChatMessage> mergeMessage(ChatAgentRequest request) {
        List<ChatMessage> messages = new ArrayList<>(request.getMessages());

        ChatMessage systemMessage = request.getSystemMessage();
        if (systemMessage != null) {
            messages.add(0, systemMessage);
        }
        messages = messages.stream().filter(item -> !TextUtils.isBlank(item.getContent()))
                .collect(Collectors.toList());
        return messages;
    }

    /**
     * Stops the connection only when the bean's task id equals the one stamped on it at request
     * time. A missing connection, bean or payload, or a mismatch, returns without doing anything.
     */
    private void cancel(CancelBean cancelBean) {
        if (chatConnect == null || cancelBean == null || cancelBean.getPayload() == null) {
            return;
        }
        int taskId;
        taskId = cancelBean.getPayload().getTaskId();
        if (taskId != chatConnect.getTaskId()) {
            return;
        }
        // 取消chatConnect
        chatConnect.cancel(project);
        chatConnect = null;
    }
}
