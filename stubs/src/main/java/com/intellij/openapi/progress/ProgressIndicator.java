// Stand-in for the host API (com.intellij.openapi.progress.ProgressIndicator): only what the plug-in uses.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
}
