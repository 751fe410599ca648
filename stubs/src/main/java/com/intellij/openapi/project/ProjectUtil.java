// Stand-in for the host API (com.intellij.openapi.project.ProjectUtil): only what the plug-in uses.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.VirtualFile;

public class ProjectUtil {
    public static VirtualFile guessProjectDir(Project project) {
        return project == null || project.isDefault() ? null : project.getBaseDir();
    }

    public static Project currentOrDefaultProject(Project project) {
        return project != null ? project : ProjectManager.getInstance().getDefaultProject();
    }

    /** The open project whose folder holds the file; with a single open project, that one. */
    public static Project guessProjectForFile(VirtualFile file) {
        Project[] projects = ProjectManager.getInstance().getOpenProjects();
        if (file != null) {
            for (Project project : projects) {
                String base = project.getBasePath();
                if (base != null && (file.getPath().equals(base) || file.getPath().startsWith(base + "/"))) {
                    return project;
                }
            }
        }
        return projects.length == 1 ? projects[0] : null;
    }

    public static boolean isProjectOrWorkspaceFile(VirtualFile file) {
        String path = file.getPath();
        return path.contains("/.idea/") || path.endsWith("/.idea") || path.endsWith(".iml") || path.endsWith(".ipr")
                || path.endsWith(".iws");
    }
}
