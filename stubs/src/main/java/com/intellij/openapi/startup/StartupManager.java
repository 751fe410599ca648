// Stand-in for the host API (com.intellij.openapi.startup.StartupManager): only what the plug-in uses.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;
import standin.ProjectImpl;

public class StartupManager {
    private final Project project;

    private StartupManager(Project project) {
        this.project = project;
    }

    public static StartupManager getInstance(Project project) {
        return new StartupManager(project);
    }

    /** Runs now if the project's startup activities have run, else right after them. */
    public void runWhenProjectIsInitialized(Runnable action) {
        ((ProjectImpl) project).runWhenInitialized(action);
    }
}
