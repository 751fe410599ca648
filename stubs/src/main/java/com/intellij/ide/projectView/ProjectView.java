// Stand-in for the host API (com.intellij.ide.projectView.ProjectView): only what the plug-in uses.
package com.intellij.ide.projectView;

import com.intellij.ide.projectView.impl.ProjectViewImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ProjectView {
    private static final Map<Project, ProjectView> VIEWS = new WeakHashMap<>();

    public static ProjectView getInstance(Project project) {
        synchronized (VIEWS) {
            return VIEWS.computeIfAbsent(project, p -> new ProjectViewImpl());
        }
    }

    /** Selects the file in the project tree. */
    public abstract void select(Object element, VirtualFile file, boolean requestFocus);
}
