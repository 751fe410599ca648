// Stand-in for the host API (com.intellij.openapi.progress.ProcessCanceledException): only what the plug-in uses.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
    public ProcessCanceledException() {
        super("canceled");
    }
}
