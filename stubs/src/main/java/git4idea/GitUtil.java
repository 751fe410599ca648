// Stand-in for the host API (git4idea.GitUtil): only what the plug-in uses.
package git4idea;

import com.intellij.openapi.project.Project;
import git4idea.repo.GitRepositoryManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GitUtil {
    public static GitRepositoryManager getRepositoryManager(Project project) {
        return GitRepositoryManager.getInstance(project);
    }

    /** Stand-in helper: runs the git command in the folder; its standard output, or null when git fails. */
    public static String runGit(File dir, String... args) {
        List<String> command = new ArrayList<>();
        command.add("git");
        command.addAll(List.of(args));
        try {
            Process process = new ProcessBuilder(command).directory(dir).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            return process.waitFor() == 0 ? out.toString(StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
