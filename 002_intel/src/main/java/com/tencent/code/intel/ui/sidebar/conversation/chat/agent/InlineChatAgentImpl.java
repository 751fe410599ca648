/*
 * Chat agent for inline chat: it turns a ChatAgentContext into a ChatAgentRequest and starts the
 * chat through ChatService. Request building runs the request resolvers and then the
 * post-processors, in list order. The resulting request is either sent to startChat or reported to
 * the context's consumer as an error. Telemetry spans are created as children of the
 * conversation's root span, and the root span is ended on every exit from submit. The
 * post-processor list is shared instance state that submit may replace.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.agent;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.product.Agent;
import com.tencent.code.intel.product.ProductService;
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
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.ContentDefaultTmplRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.ContentPatchTmplRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.ContentReferenceRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.EditorVariableRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.FileVariableRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.HistoryRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.KnowledgeBaseRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.MainLanguageRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.PartialWorkspaceRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.PromptRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.SystemToUserRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.TestSnippetsRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.inline.DocSlashCommandRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.inline.MessageTemplatesRequestPostProcessor;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.DefaultSlashProvider;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.FollowupProvider;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.SlashCommandProvider;

import io.opentelemetry.api.trace.Span;

import java.util.Arrays;
import java.util.List;

public class InlineChatAgentImpl implements ChatAgent {

    /**
     * Agent configuration; the name, the default and virtual flags, and the slash commands all
     * come from it.
     */
    private Agent conf;

    private SlashCommandProvider slashCommandProvider;

    /**
     * Holds only a DefaultChatRequestResolver.
     */
    private List<ChatRequestResolver> requestResolvers;

    /**
     * Chain passed to generateRequest. The constructor sets a shorter chain, and submit may
     * replace it with a longer one that also covers history, references, variables, code review
     * and message shaping.
     */
    private List<ChatRequestPostProcessor> postProcessors;

    public InlineChatAgentImpl(Agent conf) {
        this.conf = conf;
        this.slashCommandProvider = new DefaultSlashProvider(conf.getSlashCommands());

        this.requestResolvers = Arrays.asList(new DefaultChatRequestResolver());
        this.postProcessors = Arrays.asList(
            new MainLanguageRequestPostProcessor(),
            new PartialWorkspaceRequestPostProcessor(),
            new ContentDefaultTmplRequestPostProcessor(),
            new ContentPatchTmplRequestPostProcessor(),
            new MessageTemplatesRequestPostProcessor(),
            new DocSlashCommandRequestPostProcessor(),
            new PromptRequestPostProcessor()
        );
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
     * Always returns null, so this agent offers no follow-up suggestions.
     */
    @Override
    public FollowupProvider getFollowupProvider(ChatAgentContext ctx) {
        return null;
    }

    @Override
    public Cancellable submit(Project project, ChatAgentContext ctx) {
        // No-op handle that never reports cancelled and ignores cancel. It is returned whenever
        // the chat is not actually started: a null request, a request error, or an exception.
        Cancellable cancellable = new Cancellable() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void cancel() {}
        };
        // Fetched before the try block so the finally block can end it even when an early return
        // or an exception leaves submit.
        Span rootSpan = ConversationClient.getRootSpan();
        try {
            // Covers only request generation. It is ended right after generateRequest returns or
            // throws, before the result is checked.
            Span span = TelemetryService.getInstance().createSpan("generate inline chat request", rootSpan);

            // When this flag is true, the field is overwritten. The replacement stays in place for
            // every later submit on this instance, even if the flag later turns false.
            if (ProductService.getInstance().isNotWebviewCommentsInlineChat()) {
                this.postProcessors = Arrays.asList(
                    new HistoryRequestPostProcessor(),
                    new MainLanguageRequestPostProcessor(),
                    new PartialWorkspaceRequestPostProcessor(),
                    new ContentReferenceRequestPostProcessor(),
                    new TestSnippetsRequestPostProcessor(),
                    new KnowledgeBaseRequestPostProcessor(),
                    new FileVariableRequestPostProcessor(),
                    new EditorVariableRequestPostProcessor(),
                    new ChatRequestFixSlashCommandProcessor(),
                    new CodeReviewRequestPostProcessor(),//code review 处理的定制
                    new PromptRequestPostProcessor(),
                    new SystemToUserRequestPostProcessor(),
                    new AlternateMessageRequestPostProcessor(),
                    new MessageTemplatesRequestPostProcessor()
                );
            }

            // The resolvers and the current post-processor chain together produce the request. A
            // null result or a set error stops here, before any network call.
            ChatAgentRequest request;
            try {
                request = ChatService.getInstance()
                    .generateRequest(ctx, this.requestResolvers, this.postProcessors);
            } finally {
                TelemetryService.getInstance().endSpan(span);
            }
            if (request == null) {
                // Integer.MIN_VALUE marks a missing request; the error branch below uses
                // -Integer.MAX_VALUE, so the two failure cases carry different codes.
                ctx.getConsumer().onError(Integer.MIN_VALUE, new Consumer.StringError(
                    "default agent impl request is null"));
                return cancellable;
            }
            if (request.getError() != null) {
                ctx.getConsumer().onError(-Integer.MAX_VALUE, request.getError());
                return cancellable;
            }
            // The same local variable is reused for a second span that times only the startChat
            // call.
            span = TelemetryService.getInstance().createSpan("start request", rootSpan);
            // The handle from ChatService replaces the no-op one, so cancelling reaches the
            // running chat.
            Cancellable chatRequest = ChatService.getInstance().startChat(project, request);
            TelemetryService.getInstance().endSpan(span);
            return chatRequest;
        } catch (Exception e) {
            //report procedure request failure to the consumer
            ctx.getConsumer().onError(-Integer.MAX_VALUE, new Consumer.StringError(e.toString()));
        } finally {
            // Ends the root span exactly once per submit, whatever path was taken.
            if (rootSpan != null) {
                rootSpan.end();
            }
        }
        // Reached only after an exception in the try block; the caller gets the no-op handle and
        // the consumer gets an error callback.
        return cancellable;
    }

    @Override
    public Boolean isDefault() {
        return this.conf.isDefault();
    }

    @Override
    public Boolean isVirtual() {
        return this.conf.isVirtual();
    }
}
