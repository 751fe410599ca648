// Stand-in for the host API (com.intellij.openapi.progress.ProgressIndicator): only what the plug-in uses.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
    void cancel();

    boolean isCanceled();

    void setText(String text);

    void setText2(String text);

    void setIndeterminate(boolean indeterminate);
}
