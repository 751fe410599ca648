// Stand-in for the host API (com.intellij.openapi.vcs.ProjectLevelVcsManager): only what the plug-in uses.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import git4idea.repo.GitRepositoryManager;

/** Git is the only version control the stand-in host knows; it is active when the project lies in a git work tree. */
public class ProjectLevelVcsManager {
    private static final AbstractVcs GIT = new AbstractVcs("Git");
    private final Project project;

    private ProjectLevelVcsManager(Project project) {
        this.project = project;
    }

    public static ProjectLevelVcsManager getInstance(Project project) {
        return new ProjectLevelVcsManager(project);
    }

    public AbstractVcs[] getAllActiveVcss() {
        return GitRepositoryManager.getInstance(project).getRepositories().isEmpty()
                ? new AbstractVcs[0] : new AbstractVcs[]{GIT};
    }
}
