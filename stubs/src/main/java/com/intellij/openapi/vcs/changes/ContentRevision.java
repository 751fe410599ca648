// Stand-in for the host API (com.intellij.openapi.vcs.changes.ContentRevision): only what the plug-in uses.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsException;

/** One version of a file: its path and its text. */
public interface ContentRevision {
    FilePath getFile();

    /** The text, or null when the version has none. */
    String getContent() throws VcsException;
}
