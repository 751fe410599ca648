// Stand-in for the host API (com.intellij.openapi.diagnostic.SubmittedReportInfo): only what the plug-in uses.
package com.intellij.openapi.diagnostic;

public class SubmittedReportInfo {
    public static class SubmissionStatus {
    }
}
