// Stand-in for the host API (com.intellij.openapi.diagnostic.SubmittedReportInfo): only what the plug-in uses.
package com.intellij.openapi.diagnostic;

public class SubmittedReportInfo {
    private final SubmissionStatus status;

    public SubmittedReportInfo(SubmissionStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return String.valueOf(status);
    }

    public enum SubmissionStatus {
        NEW_ISSUE
    }
}
