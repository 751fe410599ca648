// Stand-in for the host API (git4idea.repo.GitRepositoryChangeListener): only what the plug-in uses.
package git4idea.repo;

public interface GitRepositoryChangeListener {
    void repositoryChanged(GitRepository repository);
}
