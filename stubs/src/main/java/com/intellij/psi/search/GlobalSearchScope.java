// Stand-in for the host API (com.intellij.psi.search.GlobalSearchScope): only what the plug-in uses.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

/** The files of a project: everything below its folder (it has no libraries here). */
public class GlobalSearchScope {
    private final Project project;

    private GlobalSearchScope(Project project) {
        this.project = project;
    }

    public static GlobalSearchScope projectScope(Project project) {
        return new GlobalSearchScope(project);
    }

    public static GlobalSearchScope allScope(Project project) {
        return new GlobalSearchScope(project);
    }

    public Project getProject() {
        return project;
    }

    /** The folder below which the scope's files lie, or null. */
    public VirtualFile getRoot() {
        return project.getBasePath() == null ? null : LocalFileSystem.getInstance().findFileByPath(project.getBasePath());
    }

    public boolean contains(VirtualFile file) {
        VirtualFile root = getRoot();
        return root != null && file != null && VfsUtilCore.getRelativePath(file, root, '/') != null;
    }
}
