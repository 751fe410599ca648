// Stand-in for the host API (com.intellij.openapi.diagnostic.ErrorReportSubmitter): only what the plug-in uses.
package com.intellij.openapi.diagnostic;

import com.intellij.util.Consumer;

import java.awt.Component;

/** Sends the IDE's error reports of a plug-in somewhere; registered as an extension. */
public abstract class ErrorReportSubmitter {
    public abstract String getReportActionText();

    /** Returns true when the report was taken; the consumer hears how it was filed. */
    public abstract boolean submit(IdeaLoggingEvent[] events, String additionalInfo, Component parentComponent,
                                   Consumer<? super SubmittedReportInfo> consumer);
}
