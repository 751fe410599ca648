// Stand-in for the host API (com.intellij.openapi.project.ProjectManager): only what the plug-in uses.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import standin.ProjectManagerImpl;

/**
 * getInstance gives ProjectManagerImpl.INSTANCE here, not the platform's application-level
 * service.
 */
public abstract class ProjectManager {
    public static ProjectManager getInstance() {
        return ProjectManagerImpl.INSTANCE;
    }

    public abstract Project[] getOpenProjects();

    public abstract Project getDefaultProject();

    public abstract void addProjectManagerListener(ProjectManagerListener listener);

    public abstract void addProjectManagerListener(Project project, ProjectManagerListener listener);

    public abstract void addProjectManagerListener(ProjectManagerListener listener, Disposable parentDisposable);
}
