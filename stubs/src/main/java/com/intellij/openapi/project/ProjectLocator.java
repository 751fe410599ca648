// Stand-in for the host API (com.intellij.openapi.project.ProjectLocator): only what the plug-in uses.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.VirtualFile;

public class ProjectLocator {
    private static final ProjectLocator INSTANCE = new ProjectLocator();

    public static ProjectLocator getInstance() {
        return INSTANCE;
    }

    public Project guessProjectForFile(VirtualFile file) {
        return ProjectUtil.guessProjectForFile(file);
    }
}
