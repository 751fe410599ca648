// Stand-in for the host API (com.intellij.openapi.roots.ProjectFileIndex): only what the plug-in uses.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

/** The project's files: one content root, the project folder, with the usual source folders in it. */
public class ProjectFileIndex {
    public static final Service SERVICE = new Service();
    /**
     * Source roots come from these fixed folder names, not from module settings as in the
     * platform.
     */
    private static final List<String> SOURCE_ROOTS = List.of("src/main/java", "src/main/kotlin", "src/main/resources",
            "src/test/java", "src/test/kotlin", "src/test/resources", "src", "test", "tests");
    private final Project project;

    ProjectFileIndex(Project project) {
        this.project = project;
    }

    public static class Service {
        public ProjectFileIndex getInstance(Project project) {
            return ProjectRootManager.getInstance(project).getFileIndex();
        }
    }

    private VirtualFile contentRoot() {
        return project.getBasePath() == null ? null : LocalFileSystem.getInstance().findFileByPath(project.getBasePath());
    }

    public VirtualFile getContentRootForFile(VirtualFile file) {
        VirtualFile root = contentRoot();
        return root != null && file != null && VfsUtilCore.getRelativePath(file, root, '/') != null ? root : null;
    }

    public boolean isInContent(VirtualFile file) {
        return getContentRootForFile(file) != null;
    }

    public VirtualFile getSourceRootForFile(VirtualFile file) {
        VirtualFile root = getContentRootForFile(file);
        if (root == null) {
            return null;
        }
        for (VirtualFile dir = file.isDirectory() ? file : file.getParent(); dir != null && !dir.equals(root); dir = dir.getParent()) {
            if (SOURCE_ROOTS.contains(VfsUtilCore.getRelativePath(dir, root, '/'))) {
                return dir;
            }
        }
        return null;
    }

    public boolean isInTestSourceContent(VirtualFile file) {
        VirtualFile sourceRoot = getSourceRootForFile(file);
        String path = sourceRoot == null ? null : VfsUtilCore.getRelativePath(sourceRoot, getContentRootForFile(file), '/');
        // Test content is judged only by the root's path prefix, not by the platform's test-root
        // flag.
        return path != null && (path.startsWith("src/test") || path.startsWith("test"));
    }
}
