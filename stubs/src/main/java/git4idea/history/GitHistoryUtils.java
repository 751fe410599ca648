// Stand-in for the host API (git4idea.history.GitHistoryUtils): only what the plug-in uses.
package git4idea.history;

public class GitHistoryUtils {
}
