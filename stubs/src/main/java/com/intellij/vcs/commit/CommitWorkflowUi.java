// Stand-in for the host API (com.intellij.vcs.commit.CommitWorkflowUi): only what the plug-in uses.
package com.intellij.vcs.commit;

public interface CommitWorkflowUi {
}
