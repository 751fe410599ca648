// Stand-in for the host API (git4idea.repo.GitRemote): only what the plug-in uses.
package git4idea.repo;

public interface GitRemote {
}
