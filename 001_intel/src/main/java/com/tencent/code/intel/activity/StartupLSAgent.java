/*
 * Dumb-aware startup hook that may run while indexing is in progress and delegates to
 * CopilotLoginActivity.initProject, whose shared flag lets only the first of the two startup paths
 * act.
 */
package com.tencent.code.intel.activity;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.tencent.code.intel.manager.LogManager;

import org.jetbrains.annotations.NotNull;

public class StartupLSAgent implements StartupActivity, StartupActivity.DumbAware {
    public void runActivity(@NotNull Project project) {
        LogManager.info(StartupLSAgent.class, "runActivity by StartupActivity");
        CopilotLoginActivity.initProject(project, false);
    }
}
