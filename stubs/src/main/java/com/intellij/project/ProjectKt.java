// Stand-in for the host API (com.intellij.project.ProjectKt): only what the plug-in uses.
package com.intellij.project;

import com.intellij.openapi.project.Project;

import java.nio.file.Path;

public class ProjectKt {
    public static ProjectStore getStateStore(Project project) {
        return () -> Path.of(project.getBasePath());
    }

    /** Where a project keeps its files and settings. */
    public interface ProjectStore {
        Path getProjectBasePath();
    }
}
