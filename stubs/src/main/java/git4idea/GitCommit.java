// Stand-in for the host API (git4idea.GitCommit): only what the plug-in uses.
package git4idea;

import com.intellij.vcs.log.impl.VcsShortCommitDetailsImpl;

public class GitCommit extends VcsShortCommitDetailsImpl {
    public GitCommit(String hash, String subject) {
        super(hash, subject);
    }
}
