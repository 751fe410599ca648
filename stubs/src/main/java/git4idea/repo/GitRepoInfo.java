// Stand-in for the host API (git4idea.repo.GitRepoInfo): only what the plug-in uses.
package git4idea.repo;

import com.intellij.dvcs.repo.Repository;

public class GitRepoInfo {
    private final Repository.State state;

    public GitRepoInfo(Repository.State state) {
        this.state = state;
    }

    public Repository.State getState() {
        return state;
    }
}
