/*
 * Standard chat agent: it builds a model request from a ChatAgentContext and starts it through
 * ChatService. The constructor fixes the slash commands from the configuration, one request
 * resolver and an ordered list of post-processors, and all of them are passed to
 * ChatService.generateRequest on each submit. submit wraps its two steps, generating the request
 * and starting the chat, in telemetry spans under the conversation's root span. It reports a
 * missing or failed request to the context's consumer and otherwise returns the chat's handle for
 * cancellation. The name and the default and virtual flags are read directly from the
 * configuration.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.agent;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.product.Agent;
import com.tencent.code.intel.telemetry.TelemetryService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ChatService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ConversationClient;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Cancellable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Consumer;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.ChatRequestResolver;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.DefaultChatRequestResolver;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.AlternateMessageRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.ChatRequestFixSlashCommandProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.ChatRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.CodeReviewRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.CodebaseRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.ContentReferenceRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.EditorVariableRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.FileVariableRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.GlobalPromptRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.HistoryRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.KnowledgeBaseRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.MainLanguageRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.PartialWorkspaceRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.PromptConfigRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.PromptRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.SystemToUserRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.TestSnippetsRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.DefaultFollowProvider;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.DefaultSlashProvider;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.EmptyFollowupProvider;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.FollowupProvider;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.SlashCommandProvider;

import io.opentelemetry.api.trace.Span;

import java.util.Arrays;
import java.util.List;

public class DefaultAgentImpl implements ChatAgent {

    /**
     * The configuration entry this agent was built from; it is read for the name, the slash
     * commands and the flags.
     */
    private Agent conf;
    private SlashCommandProvider slashCommandProvider;

    private List<ChatRequestResolver> requestResolvers;

    private List<ChatRequestPostProcessor> postProcessors;

    public DefaultAgentImpl(Agent conf) {
        this.conf = conf;
        // Slash commands come from this agent's own configuration entry, so agents built from
        // different entries recognise different commands.
        this.slashCommandProvider = new DefaultSlashProvider(conf.getSlashCommands());
        this.requestResolvers = Arrays.asList(new DefaultChatRequestResolver());
        // ChatService receives the post-processors in this fixed order, and the same instances are
        // reused for every submit of this agent.
        this.postProcessors = Arrays.asList(new HistoryRequestPostProcessor(),
                new MainLanguageRequestPostProcessor(),
                new PartialWorkspaceRequestPostProcessor(),
                new ContentReferenceRequestPostProcessor(),
                new TestSnippetsRequestPostProcessor(),
                new KnowledgeBaseRequestPostProcessor(),
                new CodebaseRequestPostProcessor(),
                new FileVariableRequestPostProcessor(),
                new EditorVariableRequestPostProcessor(),
                new ChatRequestFixSlashCommandProcessor(),
                new CodeReviewRequestPostProcessor(),
                new GlobalPromptRequestPostProcessor(),
                new PromptRequestPostProcessor(),
                new SystemToUserRequestPostProcessor(),
                new AlternateMessageRequestPostProcessor(),
                new PromptConfigRequestPostProcessor());
    }

    @Override
    public String getName() {
        return conf.getName();
    }

    @Override
    public SlashCommandProvider getSlashCommandProvider() {
        return this.slashCommandProvider;
    }

    @Override
    public FollowupProvider getFollowupProvider(ChatAgentContext ctx) {
        // Falls back to an empty provider so callers never receive null; submit sets the context's
        // provider for in-chat requests.
        if (ctx.getFollowupProvider() == null) {
            return new EmptyFollowupProvider();
        }

        return ctx.getFollowupProvider();
    }

    @Override
    public Cancellable submit(Project project, ChatAgentContext ctx) {

        // This no-op handle is returned on every failure path, so callers always get a non-null
        // Cancellable, and its isCancelled is always false.
        Cancellable put = new Cancellable() {
            @Override
            public boolean isCancelled() {
                return false;
            }
            @Override
            public void cancel() {
            }
        };
        // The root span of the current conversation, taken from ConversationClient; it may be
        // null, which the finally block checks.
        Span rootSpan = ConversationClient.getRootSpan();
        try {
            // Times request generation alone, as a child of the root span.
            Span span = TelemetryService.getInstance().createSpan("generate request", rootSpan);
            // 1、通过 Resolver 组装请求
            ChatAgentRequest request;
            try {
                request = ChatService.getInstance().generateRequest(ctx, requestResolvers, postProcessors);
            } finally {
                TelemetryService.getInstance().endSpan(span);
            }

            // A null request is reported to the consumer with code Integer.MIN_VALUE and a
            // message, and no chat is started.
            if (request == null) {
                ctx.getConsumer().onError(Integer.MIN_VALUE, new Consumer.StringError("default agent impl request is null"));
                return put;
            }

            // A request that carries its own error is reported with code -2147483647, one above
            // the null-request code, together with that error.
            if (request.getError() != null) {
                ctx.getConsumer().onError(-2147483647, request.getError());
                return put;
            }

            // Only in-chat requests get follow-ups, and a provider already on the context is kept;
            // a new provider is built from the context and the generated request.
            if (ctx.isInChat() && ctx.getFollowupProvider() == null) {
                ctx.setFollowupProvider(new DefaultFollowProvider(ctx, request));
            }
            span = TelemetryService.getInstance().createSpan("start request", rootSpan);
            // 2、通过 Service 发起请求
            Cancellable chatRequest = ChatService.getInstance().startChat(project, request);
            TelemetryService.getInstance().endSpan(span);

            return chatRequest;
        } catch (Exception exception) {
            // An exception from either step is caught here, reported to the consumer with the
            // null-request code, and the no-op handle is returned.
            ctx.getConsumer().onError(Integer.MIN_VALUE, new Consumer.StringError(exception.toString()));
            return put;
        } finally {
            // This runs on every exit, including success, so the root span ends as soon as submit
            // returns.
            if (rootSpan != null) {
                rootSpan.end();
            }
        }
    }

    @Override
    public Boolean isDefault() {
        return conf.isDefault();
    }

    @Override
    public Boolean isVirtual() {
        return conf.isVirtual();
    }
}
