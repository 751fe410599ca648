// Stand-in for the host API (com.intellij.openapi.diagnostic.ErrorReportSubmitter): only what the plug-in uses.
package com.intellij.openapi.diagnostic;

public class ErrorReportSubmitter {
}
