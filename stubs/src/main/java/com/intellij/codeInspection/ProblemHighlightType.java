// Stand-in for the host API (com.intellij.codeInspection.ProblemHighlightType): only what the plug-in uses.
package com.intellij.codeInspection;

public class ProblemHighlightType {
}
