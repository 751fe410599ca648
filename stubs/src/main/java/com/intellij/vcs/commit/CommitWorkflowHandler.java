// Stand-in for the host API (com.intellij.vcs.commit.CommitWorkflowHandler): only what the plug-in uses.
package com.intellij.vcs.commit;

/** Drives a commit from its UI. */
public interface CommitWorkflowHandler {
}
