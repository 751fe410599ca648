// Stand-in for the host API (git4idea.repo.GitRepository): only what the plug-in uses.
package git4idea.repo;

import com.intellij.dvcs.repo.Repository;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;
import git4idea.GitUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A git work tree; everything is read from git when asked. */
public class GitRepository implements Repository {
    public static final Topic<GitRepositoryChangeListener> GIT_REPO_CHANGE =
            new Topic<>("GitRepository change", GitRepositoryChangeListener.class);
    private final VirtualFile root;

    GitRepository(VirtualFile root) {
        this.root = root;
    }

    @Override
    public VirtualFile getRoot() {
        return root;
    }

    /** Null when HEAD is detached. */
    public String getCurrentBranchName() {
        // Each call here runs a git process, unlike the host, which answers from repository state
        // it keeps and refreshes.
        String branch = git("symbolic-ref", "--short", "-q", "HEAD");
        return branch == null || branch.isEmpty() ? null : branch;
    }

    @Override
    public String getCurrentRevision() {
        return git("rev-parse", "-q", "--verify", "HEAD");
    }

    public GitRepoInfo getInfo() {
        String gitDir = git("rev-parse", "--absolute-git-dir");
        State state = State.NORMAL;
        if (gitDir != null && (new File(gitDir, "rebase-merge").exists() || new File(gitDir, "rebase-apply").exists())) {
            state = State.REBASING;
        } else if (gitDir != null && new File(gitDir, "MERGE_HEAD").exists()) {
            state = State.MERGING;
        } else if (getCurrentBranchName() == null) {
            state = State.DETACHED;
        }
        return new GitRepoInfo(state);
    }

    public Collection<GitRemote> getRemotes() {
        List<GitRemote> remotes = new ArrayList<>();
        String names = git("remote");
        if (names == null) {
            return remotes;
        }
        for (String name : names.split("\n")) {
            if (!name.isBlank()) {
                remotes.add(new GitRemote(name, lines(git("remote", "get-url", "--all", name)),
                        lines(git("remote", "get-url", "--push", "--all", name))));
            }
        }
        return remotes;
    }

    private static List<String> lines(String text) {
        return text == null || text.isEmpty() ? List.of() : List.of(text.split("\n"));
    }

    private String git(String... args) {
        String out = GitUtil.runGit(new File(root.getPath()), args);
        return out == null ? null : out.trim();
    }

    @Override
    public String toString() {
        return "GitRepository(" + root.getPath() + ")";
    }
}
