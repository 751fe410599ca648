/*
 * Chat agent for the agent named "trpc-go". It builds its request straight from the context, with
 * no resolver or post-processor chain. submit first builds the request, then installs a
 * DefaultFollowProvider on the context if none is set, then appends earlier trpc-go turns and the
 * current input as messages, and only then starts the chat. Because the follow-up provider is
 * stored on the context, later getFollowupProvider calls return it instead of the empty fallback.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.agent;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.item.ChatRequestExtras;
import com.tencent.code.intel.bean.item.contextvariable.ContextVariable;
import com.tencent.code.intel.bean.item.contextvariable.UserInputPromptContextVariable;
import com.tencent.code.intel.bean.product.Agent;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ChatService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Cancellable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.DefaultFollowProvider;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.DefaultSlashProvider;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.EmptyFollowupProvider;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.FollowupProvider;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.SlashCommandProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TRPCGOAgentImpl implements ChatAgent {

    private Agent conf;

    private SlashCommandProvider slashCommandProvider;

    public TRPCGOAgentImpl(Agent conf) {
        this.conf = conf;
        this.slashCommandProvider = new DefaultSlashProvider(conf.getSlashCommands());
    }

    @Override
    public String getName() {
        return conf.getName();
    }

    @Override
    public SlashCommandProvider getSlashCommandProvider() {
        return slashCommandProvider;
    }

    /**
     * Falls back to an EmptyFollowupProvider, so callers never get null. After a submit on the
     * same context, this returns the DefaultFollowProvider that submit installed.
     */
    @Override
    public FollowupProvider getFollowupProvider(ChatAgentContext ctx) {
        if (ctx.getFollowupProvider() == null) {
            return new EmptyFollowupProvider();
        }
        return ctx.getFollowupProvider();
    }

    @Override
    public Cancellable submit(Project project, ChatAgentContext ctx) {

        ChatAgentRequest request = this.generateRequest(ctx);

        // Must run after generateRequest because DefaultFollowProvider takes the request. An
        // already-set provider is kept.
        if (ctx.getFollowupProvider() == null) {
            ctx.setFollowupProvider(new DefaultFollowProvider(ctx, request));
        }

        // Changes the request in place; its return value is not needed here.
        this.mergeHistoryMessages(ctx, request);

        return ChatService.getInstance().startChat(project, request);
    }

    @Override
    public Boolean isDefault() {
        return this.conf.isDefault();
    }

    /**
     * 根据上下文生成聊天请求
     */
    private ChatAgentRequest generateRequest(ChatAgentContext context) {
        // Extras carry only the request source.
        ChatRequestExtras extras = new ChatRequestExtras();
        extras.setRequest_source(context.getRequestSource());

        List<ContextVariable> contextVariables = new ArrayList<>();
        // The only context variable is the raw user input wrapped as a prompt variable.
        contextVariables.add(new UserInputPromptContextVariable(context.getInput()));
        // The request starts with an empty system message and an empty mutable list. The remaining
        // fields are copied from the context: consumer, chat source, resend flag, ids, code action
        // type and in-chat flag.
        return new ChatAgentRequest(
            context.getInput(),
            "",
            context.getAgent().getName(),
            null,
            new ChatMessage("system", ""),
            new ArrayList<>(),
            true,
            Collections.emptyList(),
            context.getConsumer(),
            context.getChatSource(),
            context.isResend(),
            context.getMessageId(),
            context.getConversationId(),
            context.getCodeActionType(),
            context.isInChat(),
            extras,
            contextVariables
        );
    }

    /**
     * 将历史消息合并入API请求
     */
    private ChatAgentRequest mergeHistoryMessages(
        ChatAgentContext context,
        ChatAgentRequest request) {
        // Copies the request's current messages so appending does not touch the original list.
        List<ChatMessage> messages = new ArrayList<>(request.getMessages());
        for (Turn h : context.getHistory()) {
            // Only turns whose agent is exactly "trpc-go" are kept, in history order. Each turn
            // may add several messages.
            if (h.getAgent().equals("trpc-go")) {
                messages.addAll(h.toChatMessage());
            }
        }
        // The current input always goes last. For example, one earlier trpc-go turn gives its
        // messages followed by this user message.
        messages.add(new ChatMessage("user", context.getInput()));
        request.setMessages(messages);
        return request;
    }

    @Override
    public Boolean isVirtual() {
        return this.conf.isVirtual();
    }
}
