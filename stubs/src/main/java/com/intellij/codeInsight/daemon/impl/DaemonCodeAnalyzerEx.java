// Stand-in for the host API (com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx): only what the plug-in uses.
package com.intellij.codeInsight.daemon.impl;

public class DaemonCodeAnalyzerEx {
}
