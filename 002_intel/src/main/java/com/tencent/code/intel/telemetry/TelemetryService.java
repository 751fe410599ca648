/*
 * Sets up and uses an OpenTelemetry tracer for call-chain tracing, configured from the product's
 * telemetry list. initClient picks the trace entry and checks that tracing is enabled and usable.
 * It then stores a CustomTracer, wrapping the tracer built by createTelemetryTracer, in a static
 * field shared by all callers. createRootSpan starts a span in a new trace, createSpan starts one
 * under a given parent, and endSpan finishes either. All three do nothing or return null when no
 * tracer is set, and they log failures instead of throwing.
 */
package com.tencent.code.intel.telemetry;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.tencent.code.intel.bean.product.Telemetry;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.URLUtils;

import io.opentelemetry.api.GlobalOpenTelemetry;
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

import java.util.List;

import org.apache.http.util.TextUtils;

@Service
public final class TelemetryService {
    /**
     * Static, so it is shared by every caller. It stays null until initClient succeeds, and an
     * early return in initClient leaves any earlier tracer in place.
     */
    private static CustomTracer tracer;

    public static TelemetryService getInstance() {
        return ApplicationManager.getApplication().getService(TelemetryService.class);
    }

    public void initClient() {
        try {
            List<Telemetry> telemetryList = ProductService.getInstance().getTelemetryList();
            if(CollectionUtils.isEmpty(telemetryList)) {
                return;
            }
            // Uses the first entry of type trace-open-telemetry. If there is none, get() throws
            // and the catch below logs it.
            Telemetry traceTelemetryConfig = telemetryList.stream().filter(item ->item.getType().equals("trace-open-telemetry")).findFirst().get();
            if(traceTelemetryConfig.getAttributes() == null || !ProductService.getInstance().isZhiyanTraceEnabled()) {
                return;
            }

            // With a custom hostname, tracing needs a user-set custom endpoint, since the trace
            // URL's host is then taken from it.
            if(ProductService.getInstance().isCustomHostname() && TextUtils.isEmpty(CopilotSettingsService.getInstance().getCustomEndpoint())){
                return;
            }
            Tracer telemetryTracer = createTelemetryTracer(traceTelemetryConfig);
            if(telemetryTracer == null) {
                return;
            }
            tracer = CustomTracer.create(telemetryTracer);
        } catch (Exception e) {
            LogManager.warn(TelemetryService.class,"init telemetry client failed, " + e);
        }
    }

    /***
     * 获取Tracer对象
     */
    public CustomTracer getTracer() {
        return tracer;
    }

    /***
     * 创建调用链路Tracer对象
     */
    public Tracer createTelemetryTracer(Telemetry config) {
        try {
            OtlpHttpSpanExporterBuilder otlpHttpSpanExporterBuilder = OtlpHttpSpanExporter.builder();

            //读取配置
            String traceUrl = config.getUrl();
            if(TextUtils.isEmpty(traceUrl)) {
                return null;
            }
            // When a custom endpoint is set, only the host of the configured trace URL is swapped
            // for the endpoint's domain.
            String customEndpoint = CopilotSettingsService.getInstance().getCustomEndpoint();
            if(!TextUtils.isEmpty(customEndpoint)) {
                String customDomain = URLUtils.parseDomainFromEndpoint(customEndpoint);
                traceUrl = URLUtils.replaceEndpointHost(config.getUrl(), customDomain);
            }

            OtlpHttpSpanExporter exporter = otlpHttpSpanExporterBuilder
                    .setEndpoint(traceUrl)
                    .build();

            // A blank name or version is overwritten below. For a repeated key, the later put is
            // the one kept when the attributes are built.
            AttributesBuilder builder = Attributes.builder()
                    .put("service.name", config.getAttributes().getServiceName())
                    .put("service.version", config.getAttributes().getTracerVersion());

            if(TextUtils.isBlank(config.getAttributes().getServiceName())) {
                builder.put("service.name", config.getName());
            }
            if(TextUtils.isBlank(config.getAttributes().getTracerVersion())){
                builder.put("service.version", "1.0.0");
            }
            if(!TextUtils.isBlank(config.getAttributes().getTpsTenantId())){
                builder.put("tps.tenant.id",config.getAttributes().getTpsTenantId());
            }

            // SimpleSpanProcessor exports each span as soon as it ends, one export call per span.
            SdkTracerProvider tracerProvider = SdkTracerProvider.builder()
                    .addSpanProcessor(SimpleSpanProcessor.create(exporter))
                    .setResource(Resource.create(builder.build()))
                    .build();
            // Also registers this SDK as the process-wide global OpenTelemetry instance. If a
            // global instance is already registered, the SDK is used without registering it.
            OpenTelemetrySdk openTelemetrySdk = OpenTelemetrySdk.builder()
                    .setTracerProvider(tracerProvider)
                    .build();
            try {
                GlobalOpenTelemetry.set(openTelemetrySdk);
            } catch (IllegalStateException ignored) {
            }
            String trackerName = config.getAttributes().getTracerName();
            // Falls back to this class's name when no tracer name is configured.
            if(TextUtils.isBlank(trackerName)) {
                trackerName = TelemetryService.class.getName();
            }
            return openTelemetrySdk.getTracer(trackerName);
        } catch (Exception e) {
            LogManager.warn(TelemetryService.class,"create trace telemetry cleint failed, "+ e);
            return null;
        }
    }

    /***
     * 创建单个Span
     * @param spanName
     * @param pSpan 父级Span
     */
    public Span createSpan(String spanName, Span pSpan){
        Span span = null;
        try {
            if(tracer == null) {
                return null;
            }
            // A null pSpan makes CustomTracer start a new trace, the same as createRootSpan.
            span = tracer.spanBuilder(spanName, pSpan).startSpan();

        } catch (Exception e) {
            LogManager.warn(TelemetryService.class,"create span "+spanName+" failed, e: "+e);
        }
        return span;
    }

    /***
     * 创建链路的开始Span, 接口请求之前调用
     */
    public Span createRootSpan(String name) {
        Span span = null;
        try {
            if(tracer == null) {
                return null;
            }
            span = tracer.spanBuilder(name).startSpan();
            // Logs the trace id so a request can be matched with its trace.
            LogManager.info(TelemetryService.class,"start root span , trace id : " + span.getSpanContext().getTraceId());
        } catch (Exception e) {
            LogManager.warn(TelemetryService.class,"create telemetry "+ name +" failed, e: "+ e);
        }
        return span;
    }

    /***
     * 结束Span
     */
    public void endSpan(Span span) {
        try {
            // Accepts the null that the create methods return when tracing is off.
            if(span != null){
                span.end();
            }
        } catch (Exception e) {
            LogManager.warn(TelemetryService.class,"end span failed, e: "+e);
        }
    }
}
