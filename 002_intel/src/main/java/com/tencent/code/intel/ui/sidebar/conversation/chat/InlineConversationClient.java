/*
 * Starts an inline chat request. submit opens a telemetry root span, uses its trace id as the
 * request's message id when a span exists, and runs an InlineConversationHandler on a pooled
 * thread. It returns the handler so the caller can cancel it. The span stays readable through
 * getRootSpan.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.telemetry.TelemetryService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Cancellable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatRequest;

import io.opentelemetry.api.trace.Span;

import org.jetbrains.annotations.NotNull;

public class InlineConversationClient {

    private Project project;

    public static InlineConversationClient getInstance(Project project) {
       return project.getService(InlineConversationClient.class);
    }

    public Cancellable submit(@NotNull ChatRequest request) {
        rootSpan = TelemetryService.getInstance().createRootSpan("submit inline chat");
        if(rootSpan!=null) {
            request.getData().setMessageId(rootSpan.getSpanContext().getTraceId());
        }
        InlineConversationHandler handler = new InlineConversationHandler(request);
        ApplicationManager.getApplication().executeOnPooledThread(handler);
        return handler;
    }


    /**
     * Static and overwritten by every submit, so it always refers to the most recent inline
     * request across all projects.
     */
    private static Span rootSpan;

    public static Span getRootSpan() {
        return rootSpan;
    }
}
