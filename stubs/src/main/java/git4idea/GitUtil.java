// Stand-in for the host API (git4idea.GitUtil): only what the plug-in uses.
package git4idea;

public class GitUtil {
}
