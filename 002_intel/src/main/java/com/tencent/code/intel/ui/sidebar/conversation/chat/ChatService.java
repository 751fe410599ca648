/*
 * Builds chat requests and sends them to the matching backend. generateRequest lets the given
 * resolvers produce a ChatAgentRequest from a ChatAgentContext. Each supporting post-processor
 * then adjusts it inside its own telemetry span, and the request is finished with the context's
 * model switch, language and user input. startChat then sends a request through the inline-chat
 * adapter or the LSP adapter, chosen by the agent name. It is a single application-wide service
 * with no state of its own.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.telemetry.TelemetryService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Cancellable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.ChatRequestResolver;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.adapter.InlineChatRequestAdapter;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.adapter.LSPChatRequestAdapter;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.ChatRequestPostProcessor;

import io.opentelemetry.api.trace.Span;

import java.util.List;

import org.apache.http.util.TextUtils;

@Service
public final class ChatService {

    public static ChatService getInstance() {
        return ApplicationManager.getApplication().getService(ChatService.class);
    }

    public Cancellable startChat(Project project, ChatAgentRequest request) {
        // Only the exact agent "inlineChat" takes the inline path; a null, empty or any other
        // agent name goes to the LSP adapter, and a fresh adapter is made per call.
        if (!TextUtils.isEmpty(request.getAgent()) && "inlineChat".equals(request.getAgent())) {
            return new InlineChatRequestAdapter(project).request(request);
        }

        return new LSPChatRequestAdapter(project).request(request);
    }

    public ChatAgentRequest generateRequest(ChatAgentContext ctx, List<ChatRequestResolver> resolvers , List<ChatRequestPostProcessor> postProcessors) {
        ChatAgentRequest request = null;
        // Every supporting resolver runs and the last one wins; with resolvers A and B both
        // supporting, B's result is kept, even when B returns null.
        for (ChatRequestResolver resolver : resolvers) {
            if (resolver.support(ctx)) {
                request = resolver.resolve(ctx);
            }
        }

        // Without a resolved request no post-processor runs.
        if (request == null) {
            return null;
        }

        // Post-processors run in list order on the same request, so each sees the changes of those
        // before it.
        for (ChatRequestPostProcessor p : postProcessors) {
            if(p.support(ctx, request)){
                processWithTrace(p, ctx, request);
            }
        }

        // These values are set after post-processing, so they replace anything a post-processor
        // wrote to the same fields; getChatExtra must be non-null.
        request.setSwitchDefaultModel(ctx.isSwitchDefaultModel());
        request.getChatExtra().setLanguage(ctx.getLanguage());
        request.getChatExtra().setUser_input(ctx.getInput());

        return request;
    }

    private void processWithTrace(ChatRequestPostProcessor p, ChatAgentContext ctx, ChatAgentRequest request) {
        Span span = null;
        try {
            // The span is a child of the conversation's root span and named after the processor
            // class.
            span = TelemetryService.getInstance().createSpan(p.getClass().getSimpleName(), ConversationClient.getRootSpan());
            p.process(ctx, request);
        } catch (Exception e){
            LogManager.warn(ChatService.class, "process with trace , failed:" + e + "process name:" + p.getClass().getSimpleName());
        } finally {
            // The span is ended even when process fails; if createSpan itself throws, span stays
            // null and null is passed here.
            TelemetryService.getInstance().endSpan(span);
        }
    }
}
