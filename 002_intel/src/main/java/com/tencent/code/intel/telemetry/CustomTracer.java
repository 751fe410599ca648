/*
 * Wraps an OpenTelemetry tracer so that spans started without an explicit parent get a freshly
 * made remote parent context. Each such span then begins its own new trace instead of joining
 * whatever span is current in the thread's context.
 */
package com.tencent.code.intel.telemetry;

import com.tencent.code.intel.util.UUIDUtils;

import io.opentelemetry.api.internal.ImmutableSpanContext;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.SpanBuilder;
import io.opentelemetry.api.trace.SpanContext;
import io.opentelemetry.api.trace.TraceFlags;
import io.opentelemetry.api.trace.TraceState;
import io.opentelemetry.api.trace.Tracer;
import io.opentelemetry.context.Context;
import io.opentelemetry.sdk.trace.IdGenerator;

import org.jetbrains.annotations.NotNull;

public class CustomTracer implements Tracer {
    private final Tracer delegate;

    private CustomTracer(Tracer delegate) {
        this.delegate = delegate;
    }

    public static CustomTracer create(Tracer delegate){
        return new CustomTracer(delegate);
    }

    @Override
    public SpanBuilder spanBuilder(@NotNull String spanName) {
        return spanBuilder(spanName, Span.wrap(getCustomSpanContext()));
    }

    /***
     * 自定义
     * @param spanName
     * @param parentSpan 父级Span, 为空时使用自定义上下文
     */
    public SpanBuilder spanBuilder(@NotNull  String spanName, Span parentSpan) {
        Span rootSpan = parentSpan;
        if (rootSpan == null) {
            // A null parent is treated like the one-argument form.
            rootSpan = Span.wrap(getCustomSpanContext());
        }
        // Adding the parent span to Context.current() replaces any span already active there.
        return delegate.spanBuilder(spanName).setParent(Context.current().with(rootSpan));
    }

    /***
     * 获取traceId由无横线的UUID, spanId由16位随机数生成
     */
    private SpanContext getCustomSpanContext(){
        String spanId = IdGenerator.random().generateSpanId();
        // The dash-free UUID gives 32 hex characters, the length of a trace id. The context is
        // marked sampled and remote, with id validation skipped.
        return ImmutableSpanContext.create(UUIDUtils.getUUIDWithoutDash(),spanId, TraceFlags.getSampled(),TraceState.getDefault(),true, true);
    }
}
