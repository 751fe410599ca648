// Stand-in for the host API (com.intellij.openapi.roots.ProjectRootManager): only what the plug-in uses.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

/**
 * One per project, cached in its user data instead of registered as a service.
 */
public class ProjectRootManager {
    private static final Key<ProjectRootManager> INSTANCE = Key.create("ProjectRootManager");
    private final ProjectFileIndex fileIndex;

    private ProjectRootManager(Project project) {
        this.fileIndex = new ProjectFileIndex(project);
    }

    public static ProjectRootManager getInstance(Project project) {
        synchronized (project) {
            ProjectRootManager manager = project.getUserData(INSTANCE);
            if (manager == null) {
                manager = new ProjectRootManager(project);
                project.putUserData(INSTANCE, manager);
            }
            return manager;
        }
    }

    public ProjectFileIndex getFileIndex() {
        return fileIndex;
    }
}
