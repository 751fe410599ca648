// Stand-in for the host API (com.intellij.diff.DiffContext): only what the plug-in uses.
package com.intellij.diff;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;

/** Where a diff is shown: its project and the data its viewer and tools share. */
public class DiffContext extends UserDataHolderBase {
    private final Project project;

    public DiffContext(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }
}
