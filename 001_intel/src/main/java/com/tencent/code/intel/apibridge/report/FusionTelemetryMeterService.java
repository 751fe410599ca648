/*
 * Collects meter events for one project and stamps each with a trace id, a timestamp and IDE,
 * plugin and OS details. It mirrors each event as a span log and posts queued events as a JSON
 * array over HTTP. report either sends at once on the caller's thread or leaves the event in a
 * shared synchronized list. A single background thread drains that list every two seconds. dispose
 * stops that thread.
 */
package com.tencent.code.intel.apibridge.report;

import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.report.model.Event;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.PluginUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FusionTelemetryMeterService implements Disposable {
    private final Project project;
    private final String reportUrl;
    /**
     * Fixed per service instance and attached to every event. If the base path hashes to -1234567,
     * it is "-1234567_" followed by a random UUID; with no base path it is just a UUID.
     */
    private final String traceId;

    private final String extVersion;
    private final String ideVersion;
    private final String ideName;
    private final String osName;

    /**
     * Shared by reporting threads and the scheduler. Each access also locks the list itself, so
     * the copy-and-clear in flushBatch is atomic.
     */
    private final List<Event> eventList = Collections.synchronizedList(new ArrayList<>());
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public static FusionTelemetryMeterService getInstance(Project project) {
        return project.getService(FusionTelemetryMeterService.class);
    }

    public FusionTelemetryMeterService(Project project) {
        this.project = project;
        if (project.getBasePath() == null) {
            LogManager.warn(FusionTelemetryMeterService.class, "project.getBasePath() is null");
            traceId = UUID.randomUUID().toString();
        } else {
            traceId = String.format("%s_%s", project.getBasePath().hashCode(), UUID.randomUUID());
        }
        reportUrl = "https://telemetry.example/v2/report";

        // periodically send events queued in batch mode
        scheduler.scheduleAtFixedRate(this::flushBatch, 2, 2, TimeUnit.SECONDS);

        extVersion = PluginUtils.version();
        ideVersion = ApplicationInfo.getInstance().getFullVersion();
        ideName = ApplicationInfo.getInstance().getVersionName();
        osName = System.getProperty("os.name");
    }

    public void report(String eventName, Event event) {
        this.report(eventName, event, false);
    }
    /**
     * With batch false, this event and anything already queued are sent synchronously, so the
     * caller blocks on the HTTP request. With batch true, the event waits up to about two seconds
     * for the scheduler.
     */
    public void report(String eventName, Event event, boolean batch) {
        if (reportUrl == null || reportUrl.isEmpty()) {
            LogManager.warn(FusionTelemetryMeterService.class, "reportUrl is null");
            return;
        }
        // Overwrites any timestamp, trace id and environment fields already set on the passed
        // event.
        event.setTimestamp(System.currentTimeMillis());
        event.setTraceId(traceId);

        event.setIdeName(ideName);
        event.setIdeVersion(ideVersion);
        event.setExtVersion(extVersion);
        event.setOsName(osName);
        event.setEventCode(eventName);

        reportMeterLog(event);

        synchronized (eventList) {
            eventList.add(event);
        }
        if (!batch) {
            flushBatch();
        }
    }

    /**
     * Copies and clears the queue under the lock, then sends outside it so network time does not
     * block report callers. An empty queue sends nothing.
     */
    private void flushBatch() {
        List<Event> sendList;
        synchronized (eventList) {
            if (eventList.isEmpty()) {
                return;
            }
            sendList = new ArrayList<>(eventList);
            eventList.clear();
        }
        send(sendList);
    }

    /**
     * Failures only log a warning. The events were already removed from the queue, so they are not
     * retried.
     */
    private void send(List<Event> events) {
        if (reportUrl == null || reportUrl.isEmpty()) {
            LogManager.warn(FusionTelemetryMeterService.class, "reportUrl is null");
            return;
        }
        String json = JSONObject.toJSONString(events);
        try {
            URL url = new URL(reportUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setDoOutput(true);
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            connection.getOutputStream().flush();
            connection.getOutputStream().close();

            int code = connection.getResponseCode();
            // Status 200 to 399 reads the normal body and any other status reads the error body,
            // so both outcomes are logged.
            InputStream is = (code >= 200 && code < 400) ? connection.getInputStream() : connection.getErrorStream();

            try(BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))){
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    // Lines are trimmed and joined without separators, giving a single-line log
                    // entry.
                    response.append(line.trim());
                }
                LogManager.info(FusionTelemetryMeterService.class, "report send response:" + response);
            }
            connection.disconnect();
        } catch (Exception e) {
            LogManager.warn(FusionTelemetryMeterService.class, "send report event fail:" + e);
        }

    }

    /**
     * Every meter event is also recorded as a span message through the span service, whether or
     * not the HTTP send later succeeds.
     */
    private void reportMeterLog(Event event) {
        String message = event.toString();
        String reportMsg = "report meter event: " + message;
        FusionTelemetrySpanService.getInstance(project).reportLog(reportMsg);
    }

    public String getTraceId() {
        return traceId;
    }

    @Override
    public void dispose() {
        // Interrupts the flush thread and cancels future runs.
        scheduler.shutdownNow();
    }
}
