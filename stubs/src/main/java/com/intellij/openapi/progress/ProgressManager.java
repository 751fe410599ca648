// Stand-in for the host API (com.intellij.openapi.progress.ProgressManager): only what the plug-in uses.
package com.intellij.openapi.progress;

public class ProgressManager {
}
