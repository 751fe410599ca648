// Stand-in for the host API (git4idea.repo.GitRepositoryManager): only what the plug-in uses.
package git4idea.repo;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import git4idea.GitUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** The git repository of a project: the work tree that holds the project folder, if any. */
public class GitRepositoryManager {
    private static final Map<Project, GitRepositoryManager> MANAGERS = new WeakHashMap<>();
    private final Project project;

    private GitRepositoryManager(Project project) {
        this.project = project;
    }

    public static GitRepositoryManager getInstance(Project project) {
        synchronized (MANAGERS) {
            return MANAGERS.computeIfAbsent(project, GitRepositoryManager::new);
        }
    }

    /**
     * At most the one repository holding the project folder is found here, and each call builds a
     * new `GitRepository`, unlike the host, which tracks all mapped roots and keeps one instance
     * per root.
     */
    public List<GitRepository> getRepositories() {
        String basePath = project.getBasePath();
        GitRepository repository = basePath == null ? null : repositoryOf(new File(basePath));
        return repository == null ? List.of() : List.of(repository);
    }

    public GitRepository getRepositoryForFile(VirtualFile file) {
        File dir = new File(file.getPath());
        return repositoryOf(dir.isDirectory() ? dir : dir.getParentFile());
    }

    private static GitRepository repositoryOf(File dir) {
        String top = dir == null || !dir.isDirectory() ? null : GitUtil.runGit(dir, "rev-parse", "--show-toplevel");
        VirtualFile root = top == null ? null : LocalFileSystem.getInstance().findFileByPath(top.trim());
        return root == null ? null : new GitRepository(root);
    }
}
