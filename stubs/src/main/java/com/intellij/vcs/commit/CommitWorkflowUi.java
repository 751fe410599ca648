// Stand-in for the host API (com.intellij.vcs.commit.CommitWorkflowUi): only what the plug-in uses.
package com.intellij.vcs.commit;

import com.intellij.openapi.vcs.changes.Change;

import java.util.List;

/** The commit UI: the changes ticked for the commit. */
public interface CommitWorkflowUi {
    List<Change> getIncludedChanges();
}
