// Stand-in for the host API (com.intellij.codeInsight.daemon.DaemonCodeAnalyzer): only what the plug-in uses.
package com.intellij.codeInsight.daemon;

public class DaemonCodeAnalyzer {
}
