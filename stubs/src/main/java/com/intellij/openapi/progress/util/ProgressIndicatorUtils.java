// Stand-in for the host API (com.intellij.openapi.progress.util.ProgressIndicatorUtils): only what the plug-in uses.
package com.intellij.openapi.progress.util;

public class ProgressIndicatorUtils {
}
