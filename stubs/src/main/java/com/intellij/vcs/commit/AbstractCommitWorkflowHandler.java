// Stand-in for the host API (com.intellij.vcs.commit.AbstractCommitWorkflowHandler): only what the plug-in uses.
package com.intellij.vcs.commit;

public abstract class AbstractCommitWorkflowHandler implements CommitWorkflowHandler {
    public abstract CommitWorkflowUi getUi();
}
