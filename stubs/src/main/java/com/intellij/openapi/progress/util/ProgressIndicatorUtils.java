// Stand-in for the host API (com.intellij.openapi.progress.util.ProgressIndicatorUtils): only what the plug-in uses.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;

public class ProgressIndicatorUtils {
    public static void checkCancelledEvenWithPCEDisabled(ProgressIndicator indicator) {
        if (indicator != null && indicator.isCanceled()) {
            throw new ProcessCanceledException();
        }
    }
}
