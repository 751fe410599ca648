// Stand-in for the host API (com.intellij.openapi.vcs.VcsDataKeys): only what the plug-in uses.
package com.intellij.openapi.vcs;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.vcs.ui.CommitMessage;
import com.intellij.vcs.commit.CommitWorkflowHandler;

public class VcsDataKeys {
    public static final DataKey<CommitMessage> COMMIT_MESSAGE_CONTROL = DataKey.create("COMMIT_MESSAGE_CONTROL");
    public static final DataKey<CommitWorkflowHandler> COMMIT_WORKFLOW_HANDLER = DataKey.create("COMMIT_WORKFLOW_HANDLER");
}
