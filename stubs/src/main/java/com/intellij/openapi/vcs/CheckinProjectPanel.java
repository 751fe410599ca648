// Stand-in for the host API (com.intellij.openapi.vcs.CheckinProjectPanel): only what the plug-in uses.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;

/** The commit being made, as check-in handlers see it. */
public interface CheckinProjectPanel {
    Project getProject();

    String getCommitMessage();
}
