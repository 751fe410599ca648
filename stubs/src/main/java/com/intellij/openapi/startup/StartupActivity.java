// Stand-in for the host API (com.intellij.openapi.startup.StartupActivity): only what the plug-in uses.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

public interface StartupActivity {
    void runActivity(Project project);

    interface Background extends StartupActivity {
    }

    interface DumbAware extends StartupActivity, com.intellij.openapi.project.DumbAware {
    }
}
