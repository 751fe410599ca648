/*
 * Builds a chat completion payload from a ChatAgentRequest and hands it to the project's
 * conversation panel, as either a follow-up fetch or a normal chat completion. It returns a handle
 * that asks the panel to cancel. Task ids come from ChatPagePanel's counter. A static last message
 * id keeps consecutive normal sends from reusing one id. Model choice is layered: slash command,
 * then the user's selected model, then the follow-up override, with each later step winning.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.adapter;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.item.ChatRequestExtras;
import com.tencent.code.intel.bean.item.contextvariable.ContextVariable;
import com.tencent.code.intel.bean.product.FeatureToggles;
import com.tencent.code.intel.bean.product.Model;
import com.tencent.code.intel.bean.request.Rpc.ChatRpcRequest;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.bean.CancelBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionBean;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ChatPagePanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Cancellable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.UUIDUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.http.util.TextUtils;

public class LSPChatRequestAdapter implements ChatRequestAdapter {

    /**
     * Replaced on every request; handles read it at cancel time, so they refer to the most recent
     * task.
     */
    private CancelBean cancelBean;

    private static final String RAFFLE_CMD = "/专属奖励";
    private Project project;

    /**
     * Static, so it is shared by every adapter instance and project; only normal sends update it.
     */
    private static String lastRequestId;




    public LSPChatRequestAdapter(Project project) {
        this.project = project;
    }


    @Override
    public Cancellable request(ChatAgentRequest request) {
        List<ChatMessage> convertedMessages = mergeMessage(request);

        // The counter is static on ChatPagePanel, so it is shared with every other user of
        // ChatPagePanel.taskId.
        int taskId = ChatPagePanel.taskId.incrementAndGet();

        FetchChatCompletionBean.FetchChatCompletion fetchChatCompletion = new FetchChatCompletionBean.FetchChatCompletion();

        // A regenerated answer gets a new seed from changeSeed; other requests reuse
        // ChatRpcRequest.SEED.
        fetchChatCompletion.setSeed(request.isResend() ? ChatRpcRequest.changeSeed() : ChatRpcRequest.SEED);
        fetchChatCompletion.setMessages(convertedMessages);
        fetchChatCompletion.setMessagesV3(request.getMessagesV3());
        fetchChatCompletion.setMessage_id(request.getMessageId());
        fetchChatCompletion.setChatSource(request.getChatSource());
        fetchChatCompletion.setTaskId(taskId);

        // A null or "default" agent both give the topic "default", and any other agent name is
        // used as is. The instruction stays "default" unless a slash command is present.
        fetchChatCompletion.setTopic(request.getAgent() != null && !request.getAgent().equals("default") ? request.getAgent() : "default");
        fetchChatCompletion.setInstruction("default");

        // With a slash command, its model wins over the request's model. Without one, the model is
        // left unset here and only the selected-model or follow-up steps below can set it.
        if (request.getSlashCommand() != null) {
            String commandName = request.getSlashCommand().getName();
            // 开启代码优化时，fix指令改为optimize
            if (ProductService.getInstance().isOptimizeCodeEnabled() && commandName.equals("fix")) {
                commandName = "optimize";
            }
            fetchChatCompletion.setInstruction(commandName);
            // 支持指令级别的模型切换
            fetchChatCompletion.setModel(request.getSlashCommand().getModel() != null ? request.getSlashCommand().getModel() : request.getModel());
        }
        fetchChatCompletion.setCodeActionType(request.getCodeActionType());
        fetchChatCompletion.setMax_tokens(1600);
        fetchChatCompletion.setTrace(request.getMessageId());
        fetchChatCompletion.setConversation_id(request.getConversationId());
        if (request.getExtra() != null) {
            fetchChatCompletion.setExtra(request.getExtra());
        }
        ChatRequestExtras chatRequestExtras = request.getChatExtra();
        if (chatRequestExtras != null) {
            // The extras object from the request is changed in place to flag whether this is a
            // regeneration.
            chatRequestExtras.set_regenerate(request.isResend());
            fetchChatCompletion.setChatExtra(chatRequestExtras);
        }
        List<ContextVariable> contextVariables = request.getContextVariables();
        if (CollectionUtils.isNotEmpty(contextVariables)) {
            fetchChatCompletion.setContextVariables(contextVariables);
        }
        FetchChatCompletionBean fetchChatCompletionBean = new FetchChatCompletionBean();
        fetchChatCompletionBean.setPayload(fetchChatCompletion);

        // When model switching is enabled and the request does not ask for the default model, the
        // user's selected model replaces whatever was set above; a null selection keeps it.
        if (ProductService.getInstance().isSwitchChatModelEnabled() && !request.isSwitchDefaultModel()) {
            // 使用用户选择的模型
            Model selectedChatModel = CopilotSettingsService.getInstance().getSelectChatModel();
            if (selectedChatModel != null) {
                String engine = selectedChatModel.getName();
                fetchChatCompletion.setModel(engine);
            }
        }


        // Follow-ups get a 10000 timeout, the chat message id and the fixed model "follow-up",
        // overriding every earlier model choice, and they keep the request's message id.
        if (request.isFollowup()) {
            fetchChatCompletion.setTimeout(10000);
            fetchChatCompletion.setChat_message_id(request.getChatMessageId());
            fetchChatCompletion.setModel("follow-up");
            CopilotToolWindowFactory.getConversation(project).onFetchFollowup(fetchChatCompletionBean, request.getConsumer());
        } else {
            // If the id equals the last one sent, a dashless UUID replaces it: sending id m1 twice
            // in a row sends m1, then a new UUID. The id actually sent is remembered.
            String newMsgID = request.getMessageId().equals(lastRequestId) ? UUIDUtils.getUUIDWithoutDash() : request.getMessageId();
            fetchChatCompletion.setMessage_id(newMsgID);
            lastRequestId = newMsgID;
            CopilotToolWindowFactory.getConversation(project).onFetchChatCompletion(fetchChatCompletionBean, request.getConsumer());
        }
        // Created after dispatch with the same task id placed in the payload, so the panel can
        // match the cancel to that request.
        cancelBean = new CancelBean(taskId, "gongfeng/fetch-chat-completion");
        return new Cancellable() {
            private boolean isCanceled = false;

            @Override
            public boolean isCancelled() {
                return isCanceled;
            }

            @Override
            public void cancel() {
                isCanceled = true;
                CopilotToolWindowFactory.getConversation(project).onCancel(cancelBean);
            }
        };
    }

    /**
     * 请求消息的合并和转换
     */
    private List<ChatMessage> mergeMessage(ChatAgentRequest request) {
        // The RAFFLE_CMD prompt is sent alone as a single user message, dropping the history and
        // any system message.
        if (RAFFLE_CMD.equals(request.getPrompt())) {
            return new ArrayList<>(List.of(new ChatMessage("user", request.getPrompt())));
        }
        List<ChatMessage> messages = new ArrayList<>(request.getMessages());

        ChatMessage systemMessage = request.getSystemMessage();
        if (systemMessage != null) {
            FeatureToggles featureToggles = ProductService.getInstance().getFeatureToggles();
            boolean isSystemToUserRequestPostProcessorEnabled = featureToggles != null && featureToggles.isSystemToUserRequestPostProcessor();
            boolean isAlternateMessageEnabled = featureToggles != null && featureToggles.isAlternateMessage();
            // Three outcomes for system S before user "q". With both toggles on, the first message
            // becomes S, a newline, then q. With only the post-processor on, a separate user
            // message S is inserted first. With it off, S stays a system message at the front. An
            // empty S adds nothing when the post-processor is on.
            if (isSystemToUserRequestPostProcessorEnabled) {
                // Editing the first message changes the object also held by the request's list,
                // because the ArrayList copy is shallow.
                if (isAlternateMessageEnabled && !messages.isEmpty() && messages.get(0).getRole().equals("user") && !TextUtils.isEmpty(systemMessage.getContent())) {
                    // 交替消息开关开启时，直接将系统消息拼接到messages的第一条
                    messages.get(0).setContent(systemMessage.getContent() + "\n" + messages.get(0).getContent());
                } else {
                    if (!TextUtils.isEmpty(systemMessage.getContent())) {
                        messages.add(0, new ChatMessage("user", systemMessage.getContent()));
                    }
                }
            }  else {
                messages.add(0, systemMessage);
            }
        }
        // Only re-collects into a new list; unlike the inline adapter, blank messages are kept.
        return messages.stream().collect(Collectors.toList());
    }

}
