// Stand-in for the host API (git4idea.history.GitHistoryUtils): only what the plug-in uses.
package git4idea.history;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vfs.VirtualFile;
import git4idea.GitCommit;
import git4idea.GitUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GitHistoryUtils {
    /** The commits `git log` lists with the given parameters, newest first; an output format among them is replaced by the host's own. */
    public static List<GitCommit> history(Project project, VirtualFile root, String... parameters) throws VcsException {
        List<String> args = new ArrayList<>(List.of("log", "--pretty=format:%H%x1f%s%x1e"));
        for (String parameter : parameters) {
            if (!parameter.startsWith("--pretty") && !parameter.startsWith("--format")) {
                args.add(parameter);
            }
        }
        String out = GitUtil.runGit(new File(root.getPath()), args.toArray(new String[0]));
        if (out == null) {
            throw new VcsException("git log failed in " + root.getPath());
        }
        List<GitCommit> commits = new ArrayList<>();
        for (String record : out.split("\u001e")) {
            String[] fields = record.strip().split("\u001f", 2);
            if (fields.length == 2) {
                commits.add(new GitCommit(fields[0], fields[1]));
            }
        }
        return commits;
    }
}
