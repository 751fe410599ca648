/*
 * Adds a localized "report" action to the IDE error dialog. submit looks up the project from the
 * dialog component and queues a background task that cannot be cancelled. For each event whose
 * data is an AbstractMessage, the task builds a stack-trace string and a JSON object holding the
 * exception, the user notes and the attachments; events without one are only logged. After the
 * loop it reports NEW_ISSUE to the consumer on the UI thread. submit itself returns immediately.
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

import java.awt.Component;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 错误上报处理
 */
public class CopilotErrorHandler extends ErrorReportSubmitter {

	@Override
	public @NotNull
	@NlsActions.ActionText String getReportActionText() {
		String text = LocaleManager.get("report_to_gf_copilot");
		return text;
	}

	@Override
	public boolean submit(IdeaLoggingEvent[] events, @Nullable String additionalInfo, @NotNull Component parentComponent, @NotNull Consumer<? super SubmittedReportInfo> consumer) {
		// The project comes from the data context of the dialog component and may be null.
		Project project = (Project) CommonDataKeys.PROJECT.getData(DataManager.getInstance().getDataContext(parentComponent));
		(new Task.Backgroundable(project, LocaleManager.get("send_report_to_gf_copilot"), false) {
			@Override
			public void run(@NotNull ProgressIndicator indicator) {
				for (IdeaLoggingEvent event : events) {
					Object data = event.getData();
					if (data instanceof AbstractMessage) {
						Throwable exception = ((AbstractMessage) data).getThrowable();
						StringBuilder exceptionStackTrace = new StringBuilder();
						StackTraceElement[] stackTrace = exception.getStackTrace();
						int length = stackTrace.length;

						// Each stack frame takes one line of the trace string.
						for (int i = 0; i < length; ++i) {
							Object obj = stackTrace[i];
							exceptionStackTrace.append(obj.toString()).append("\n");
						}

						List<Attachment> attachments = ((AbstractMessage) data).getIncludedAttachments();
						// The notes are added under "userNotes" only when the user typed extra
						// text; otherwise the map is empty.
						Map<String, String> properties = additionalInfo != null ? Map.of("userNotes", additionalInfo) : Map.of();
						JSONObject params = new JSONObject();

						try {
							params.put("key", "ErrorReportSubmitter");
							params.put("exception", exception.toString());
							params.put("properties", properties.toString());
							params.put("attachments", attachments.toString());
						} catch (JSONException e) {
							LogManager.warn(CopilotErrorHandler.class, " submit error:" + e.toString());
						}

					} else {
						LogManager.info(CopilotErrorHandler.class, "Unable to report error report due to missing exception: " + event);
					}
				}

				// The consumer is called once, on the UI thread, after all events, and always with
				// NEW_ISSUE.
				ApplicationManager.getApplication().invokeLater(() -> consumer.consume(new SubmittedReportInfo(SubmittedReportInfo.SubmissionStatus.NEW_ISSUE)));
			}
		}).queue();
		// true tells the IDE that submission has started; the outcome arrives later through the
		// consumer.
		return true;
	}

}
