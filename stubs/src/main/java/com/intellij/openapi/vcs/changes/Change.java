// Stand-in for the host API (com.intellij.openapi.vcs.changes.Change): only what the plug-in uses.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vfs.VirtualFile;

/** A file's change: the version before (null when added) and after (null when deleted). */
public class Change {
    private final ContentRevision beforeRevision;
    private final ContentRevision afterRevision;

    public Change(ContentRevision beforeRevision, ContentRevision afterRevision) {
        this.beforeRevision = beforeRevision;
        this.afterRevision = afterRevision;
    }

    public ContentRevision getBeforeRevision() {
        return beforeRevision;
    }

    public ContentRevision getAfterRevision() {
        return afterRevision;
    }

    /** The changed file as it is now; null when it was deleted. */
    public VirtualFile getVirtualFile() {
        return afterRevision == null ? null : afterRevision.getFile().getVirtualFile();
    }

    @Override
    public String toString() {
        return "Change(" + (beforeRevision == null ? null : beforeRevision.getFile().getPath()) + " -> "
                + (afterRevision == null ? null : afterRevision.getFile().getPath()) + ")";
    }
}
