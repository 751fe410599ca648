// Stand-in for the host API (com.intellij.diagnostic.AbstractMessage): only what the plug-in uses.
package com.intellij.diagnostic;

import com.intellij.openapi.diagnostic.Attachment;

import java.util.List;

/** The data of a logged error: the exception and the attachments chosen for the report. */
public abstract class AbstractMessage {
    public abstract Throwable getThrowable();

    public abstract List<Attachment> getIncludedAttachments();
}
