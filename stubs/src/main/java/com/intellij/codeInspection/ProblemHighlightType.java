// Stand-in for the host API (com.intellij.codeInspection.ProblemHighlightType): only what the plug-in uses.
package com.intellij.codeInspection;

public enum ProblemHighlightType {
    GENERIC_ERROR_OR_WARNING, GENERIC_ERROR, WARNING, WEAK_WARNING, INFORMATION
}
