/*
 * Adds an entry to the IDE's error-report dialog that forwards exceptions to ZhiYanReportManager.
 * submit resolves the project from the dialog component, queues a non-cancellable background task,
 * and returns true at once. The task turns each event that carries an AbstractMessage into a JSON
 * payload reported at LOW level. Once all events are done, it tells the dialog's consumer on the
 * event thread that a NEW_ISSUE was submitted.
 */
package com.tencent.code.intel.handle;

import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.intellij.diagnostic.AbstractMessage;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.ErrorReportSubmitter;
import com.intellij.openapi.diagnostic.IdeaLoggingEvent;
import com.intellij.openapi.diagnostic.SubmittedReportInfo;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsActions;
import com.intellij.util.Consumer;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ZhiYanReportManager;

import java.awt.Component;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * copilot error handle
 * 
 */
public class CopilotErrorHandler extends ErrorReportSubmitter {
    @Override
    public @NlsActions.ActionText
    @NotNull String getReportActionText() {
        // The button label comes from LocaleManager, so it follows the plugin's locale.
        return LocaleManager.get("report_to_gf_copilot");
    }

    @Override
    public boolean submit(IdeaLoggingEvent[] events, @Nullable String additionalInfo, @NotNull Component parentComponent,
            @NotNull Consumer<? super SubmittedReportInfo> consumer) {
        // The project may be null when the component's data context has none; the task then runs
        // without a project.
        Project project = CommonDataKeys.PROJECT.getData(DataManager.getInstance().getDataContext(parentComponent));

        // The third argument false makes the task non-cancellable, so every event is processed
        // once started.
        new Task.Backgroundable(project, LocaleManager.get("send_report_to_gf_copilot"), false) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                for (IdeaLoggingEvent event : events) {
                    Object eventData = event.getData();
                    // Only AbstractMessage data carries a throwable; other events are logged and
                    // skipped without stopping the loop.
                    if (eventData instanceof AbstractMessage) {
                        Throwable eventException = ((AbstractMessage) eventData).getThrowable();

                        StringBuilder exceptionTrace = new StringBuilder();
                        StackTraceElement[] stackTrace = eventException.getStackTrace();
                        for (StackTraceElement element : stackTrace) {
                            exceptionTrace.append(element.toString()).append("\n");
                        }
                        List<Attachment> attachments = ((AbstractMessage) eventData).getIncludedAttachments();
                        // Map.of rejects null values, so a missing user note becomes an empty map
                        // instead of an entry with null.
                        Map<String, String> properties = additionalInfo == null ? Map.of() : Map.of("userNotes", additionalInfo);
                        JSONObject reportData = new JSONObject();
                        // All payload fields are strings, built from toString of the map and
                        // attachment list. A JSONException is logged and the loop moves on to the
                        // next event.
                        try {
                            reportData.put("key", "ErrorReportSubmitter");
                            reportData.put("exception", eventException.toString());
                            reportData.put("properties", properties.toString());
                            reportData.put("attachments", attachments.toString());
                            ZhiYanReportManager.getInstance().report(ZhiYanReportManager.LEVEL.LOW, reportData.toJSONString());
                        } catch(JSONException e) {
                            LogManager.warn(CopilotErrorHandler.class, " submit error:" + e.toString());
                        }
                    } else {
                        LogManager.info(CopilotErrorHandler.class, "Unable to report error report due to missing exception: " + event);
                    }
                }
                // The consumer is called exactly once, after the loop, and always with NEW_ISSUE,
                // even if some events were skipped or failed to report.
                ApplicationManager.getApplication().invokeLater(() ->
                        consumer.consume(new SubmittedReportInfo(SubmittedReportInfo.SubmissionStatus.NEW_ISSUE)));
            }
        }.queue();
        // Returning true tells the dialog the report was accepted while the background task is
        // still running.
        return true;
    }
}
