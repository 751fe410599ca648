/*
 * Sets up an OpenTelemetry tracer that exports spans over OTLP HTTP and keeps one long-lived root
 * span for the project. reportLog records a message as a child span of that root, started and
 * ended at once. The constructor calls initClient, which builds the exporter, provider and tracer
 * and opens the root span. initClient also registers a project-closing hook that ends the root
 * span and shuts the provider down. Failures are logged and swallowed, and with no tracer span
 * creation returns null and endSpan ignores it.
 */
package com.tencent.code.intel.apibridge.report;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerListener;
import com.tencent.code.intel.bean.product.Telemetry;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.telemetry.CustomTracer;
import com.tencent.code.intel.util.PluginUtils;

import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.common.AttributesBuilder;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.Tracer;
import io.opentelemetry.exporter.otlp.http.trace.OtlpHttpSpanExporter;
import io.opentelemetry.exporter.otlp.http.trace.OtlpHttpSpanExporterBuilder;
import io.opentelemetry.sdk.OpenTelemetrySdk;
import io.opentelemetry.sdk.resources.Resource;
import io.opentelemetry.sdk.trace.SdkTracerProvider;
import io.opentelemetry.sdk.trace.export.SimpleSpanProcessor;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class FusionTelemetrySpanService {

    /**
     * Null when tracer setup failed. The span-creating methods check for this and return null.
     */
    private CustomTracer tracer;
    private Project project;
    /**
     * Parent of every span made by reportLog; cleared by close.
     */
    private Span rootSpan;
    /**
     * Kept so close can shut it down, which stops the exporter.
     */
    private SdkTracerProvider tracerProvider;

    public static FusionTelemetrySpanService getInstance(Project project) {
        return project.getService(FusionTelemetrySpanService.class);
    }

    public FusionTelemetrySpanService(Project project) {
        this.project = project;
        this.initClient();
    }

    public void initClient() {
        try {
            Telemetry traceTelemetryConfig = new Telemetry();
            traceTelemetryConfig.setType("trace-open-telemetry");
            traceTelemetryConfig.setName("codebuddy-client-" + PluginUtils.getPluginVersion());
            traceTelemetryConfig.setUrl("https://telemetry.example/v1/traces");
            tracer = CustomTracer.create(createTelemetryTracer(traceTelemetryConfig));
            // rootSpan is still null here, so createRootSpan takes its no-parent branch and begins
            // a fresh trace.
            rootSpan = createRootSpan("Project Root Span");
            ProjectManager.getInstance().addProjectManagerListener(project, new ProjectManagerListener() {
                @Override
                public void projectClosing(@NotNull Project project) {
                    ProjectManagerListener.super.projectClosing(project);
                    // Ends the root span before the project goes away. Spans reported after this
                    // no longer have it as parent.
                    close();
                }
            });
        } catch (Exception exception) {
            LogManager.warn(FusionTelemetrySpanService.class, "init telemetry client failed, " + exception);
        }
    }

    private void close() {
        endSpan(rootSpan);
        rootSpan = null;
        if (tracerProvider != null) {
            tracerProvider.shutdown();
            tracerProvider = null;
        }
    }

    private Tracer createTelemetryTracer(Telemetry config) {
        try {
            OtlpHttpSpanExporterBuilder otlpHttpSpanExporterBuilder = OtlpHttpSpanExporter.builder();
            String traceUrl = config.getUrl();
            // An empty endpoint yields no tracer, which leaves span reporting disabled.
            if (TextUtils.isEmpty(traceUrl)) {
                return null;
            }

            OtlpHttpSpanExporter exporter = otlpHttpSpanExporterBuilder
                    .setEndpoint(traceUrl)
                    .build();

            AttributesBuilder builder = Attributes.builder();
            builder.put("service.name", config.getName());
            builder.put("service.version", "1.0.0");
            String trackerName = null;
            // Optional attributes can add a tenant id resource attribute and choose the tracer
            // name. A blank name falls back to this class's name.
            if (null != config.getAttributes()) {
                if (!TextUtils.isBlank(config.getAttributes().getTpsTenantId())) {
                    builder.put("tps.tenant.id", config.getAttributes().getTpsTenantId());
                }
                trackerName = config.getAttributes().getTracerName();
            }

            // SimpleSpanProcessor exports each span as soon as it ends, one export per span,
            // rather than batching.
            SdkTracerProvider tracerProvider = SdkTracerProvider.builder()
                    .addSpanProcessor(SimpleSpanProcessor.create(exporter))
                    .setResource(Resource.create(builder.build()))
                    .build();

            // Stored before the SDK is built so close can shut it down.
            this.tracerProvider = tracerProvider;
            OpenTelemetrySdk openTelemetrySdk = OpenTelemetrySdk.builder()
                    .setTracerProvider(tracerProvider)
                    .build();

            if (TextUtils.isBlank(trackerName)) {
                trackerName = FusionTelemetrySpanService.class.getName();
            }
            return openTelemetrySdk.getTracer(trackerName);
        } catch (Exception e) {
            LogManager.warn(FusionTelemetrySpanService.class, "create trace telemetry client failed, " + e);
        }
        return null;
    }

    public void reportLog(String message){
        try {
            // Each message becomes a zero-length span. If tracer is null, createSpan returns null
            // and endSpan skips it, so only the local log line remains.
            Span span = createSpan(message, rootSpan);
            endSpan(span);
            LogManager.info(FusionTelemetrySpanService.class, "report span message: " + message);
        } catch (Exception e) {
            LogManager.warn(FusionTelemetrySpanService.class, "report telemetry log failed, e: " + e);
        }
    }

    public Span createSpan(String spanName, Span pSpan) {
        Span span = null;
        try {
            if (tracer == null) {
                return null;
            }
            span = tracer
                    .spanBuilder(spanName, pSpan)
                    .startSpan();
        } catch (Exception e) {
            LogManager.warn(FusionTelemetrySpanService.class, "create span " + spanName + " failed, e: " + e);
        }
        return span;
    }
    public Span createRootSpan(String name) {
        Span span = null;
        try {
            if (tracer == null) {
                return null;
            }

            // An existing root makes the new span its child within the same trace; otherwise a new
            // trace starts.
            if (rootSpan != null) {
                span = tracer
                        .spanBuilder(name, rootSpan)
                        .startSpan();
                LogManager.info(FusionTelemetrySpanService.class, "create root span with project root:" + rootSpan.getSpanContext().getTraceId());
            } else {
                span = tracer
                        .spanBuilder(name)
                        .startSpan();
            }

            LogManager.info(FusionTelemetrySpanService.class, "start root span , trace id : " + span.getSpanContext().getTraceId());
        } catch (Exception e) {
            LogManager.warn(FusionTelemetrySpanService.class, "create telemetry " + name + " failed, e: " + e);
        }
        return span;
    }

    /**
     * Accepts null so the result of a failed span creation can be passed straight in.
     */
    public void endSpan(Span span) {
        try {
            if (span != null) {
                span.end();
            }
        } catch (Exception e) {
            LogManager.warn(FusionTelemetrySpanService.class, "end span failed, e: " + e);
        }
    }
}
