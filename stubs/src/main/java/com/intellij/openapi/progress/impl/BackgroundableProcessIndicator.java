// Stand-in for the host API (com.intellij.openapi.progress.impl.BackgroundableProcessIndicator): only what the plug-in uses.
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;

/** Keeps the state of one task's progress; texts are logged. */
public class BackgroundableProcessIndicator implements ProgressIndicator {
    private static final Logger LOG = Logger.getInstance(BackgroundableProcessIndicator.class);
    private final String title;
    private volatile boolean canceled;
    private volatile String text;
    private volatile String text2;
    private volatile boolean indeterminate;

    /**
     * Only the task's title is taken, whereas the real indicator also uses the project and cancel
     * option and shows itself in the status bar.
     */
    public BackgroundableProcessIndicator(Task task) {
        this.title = task.getTitle();
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setText(String text) {
        this.text = text;
        LOG.info(title + ": " + text);
    }

    @Override
    public void setText2(String text) {
        this.text2 = text;
        LOG.info(title + ": " + text);
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    @Override
    public String toString() {
        return title + (text == null ? "" : " - " + text) + (text2 == null ? "" : " - " + text2)
                + (indeterminate ? " (running)" : "") + (canceled ? " (canceled)" : "");
    }
}
