// Stand-in for the host API (git4idea.GitCommit): only what the plug-in uses.
package git4idea;

public interface GitCommit {
}
