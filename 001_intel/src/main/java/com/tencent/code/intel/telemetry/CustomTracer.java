/*
 * Wraps an OpenTelemetry Tracer so that a span built without a parent gets a freshly made, sampled
 * parent context. That parent has a dashless UUID as trace id and a random span id, so each such
 * span starts its own trace while the delegate does the actual building.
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

    public static CustomTracer create(Tracer delegate) {
        return new CustomTracer(delegate);
    }

    @Override
    public SpanBuilder spanBuilder(@NotNull String spanName) {
        // Creates a new synthetic parent on every call, so two calls never share a trace id.
        return spanBuilder(spanName, Span.wrap(getCustomSpanContext()));
    }

    public SpanBuilder spanBuilder(@NotNull String spanName, Span parentSpan) {
        Span rootSpan = parentSpan;
        // A null parent gets the same synthetic root as the one-argument overload.
        if (rootSpan == null) {
            rootSpan = Span.wrap(getCustomSpanContext());
        }
        // With no delegate, callers receive null instead of a builder.
        if (delegate == null) {
            return null;
        }
        return delegate.spanBuilder(spanName).setParent(Context.current().with(rootSpan));
    }

    private SpanContext getCustomSpanContext() {
        // The span id comes from the SDK's random generator; the trace id comes from UUIDUtils.
        String spanId = IdGenerator.random().generateSpanId();
        return ImmutableSpanContext.create(UUIDUtils.getUUIDWithoutDash(), spanId, TraceFlags.getSampled(),
                TraceState.getDefault(), true, true);
    }
}
