// Stand-in for the host API (git4idea.repo.GitRepositoryManager): only what the plug-in uses.
package git4idea.repo;

public interface GitRepositoryManager {
}
