/*
 * Collects version-control data for an IDE project, for features that generate text or review
 * code. It gathers unified diff lines for pending changes, capped by a token budget, along with
 * recent commit subjects, the latest commit hash, per-file review items built from `git diff`, and
 * the current user's own commit bodies. Changes come from ChangeListManager. Binary and image
 * files are dropped by the shared isBinaryChange/isImageOrSvgChange checks before any diff is
 * built. Git data comes either from git4idea APIs or from `git` processes started in the project
 * base path. Failures are logged and turned into empty results instead of being thrown, and no
 * state is kept between calls.
 */
package com.tencent.code.intel.util;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageUtil;
import com.intellij.openapi.diff.impl.patch.FilePatch;
import com.intellij.openapi.diff.impl.patch.IdeaTextPatchBuilder;
import com.intellij.openapi.diff.impl.patch.UnifiedDiffWriter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ChangeListManager;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.project.ProjectKt;
import com.intellij.vcs.commit.AbstractCommitWorkflowHandler;
import com.intellij.vcs.commit.CommitWorkflowHandler;
import com.intellij.vcs.commit.CommitWorkflowUi;
import com.intellij.vcs.log.impl.VcsShortCommitDetailsImpl;
import com.tencent.code.intel.bean.item.CodeReviewDiffContext;
import com.tencent.code.intel.bean.item.CodeReviewRequestFile;
import com.tencent.code.intel.manager.LogManager;

import git4idea.GitCommit;
import git4idea.history.GitHistoryUtils;
import git4idea.repo.GitRepository;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class ProjectDiffUtils {

    /**
     * Diffs only the changes the user ticked in the commit UI; a null handler gives an empty list.
     */
    public static List<String> getSelectedDiff(CommitWorkflowHandler commitWorkflowHandler, Project project, int maxDiffToken) {
        AbstractCommitWorkflowHandler workflowHandler = (AbstractCommitWorkflowHandler) commitWorkflowHandler;
        if (workflowHandler != null) {
            CommitWorkflowUi ui = workflowHandler.getUi();
            return getDiffFromChanges(ui.getIncludedChanges(), project, maxDiffToken);
        }
        return new ArrayList<>();
    }

    /**
     * True when any change list, not only the active one, holds at least one change.
     */
    public static boolean hasChanges(Project project) {
        return CollectionUtils.isNotEmpty(getChanges(project));
    }

    /**
     * Flattens every change list into one list, so a change appears once per list that holds it.
     */
    private static List<Change> getChanges(Project project) {

        return ChangeListManager.getInstance(project).getChangeLists().stream()
                .flatMap(changeList -> changeList.getChanges().stream())
                .collect(Collectors.toList());
    }

    public static List<String> getDiff(Project project, int maxDiffToken) {
        List<Change> changes = getChanges(project);
        return getDiffFromChanges(changes, project, maxDiffToken);
    }

    /**
     * Builds one flat list of diff lines, file by file, stopping once the lines already gathered
     * reach maxDiffToken tokens. A failure on one change is logged and the loop moves on to the
     * next change, so one bad file never empties the result.
     */
    private static List<String> getDiffFromChanges(List<Change> changes, Project project, int maxDiffToken) {
        List<String> totalCommitLines = new ArrayList<>();
        for (Change change : changes) {
            try {
                // Skip binary files and image files/svg
                if (isBinaryChange(change) || isImageOrSvgChange(change)) {
                    continue;
                }
                // Patches are built relative to the project base path. A null base path throws
                // inside requireNonNull, is caught below, and so every change is skipped.
                List<FilePatch> patches = IdeaTextPatchBuilder.buildPatch(project, List.of(change),
                        Path.of(Objects.requireNonNull(project.getBasePath())), false, true);

                List<String> contents = new ArrayList<>();
                // When no text patch comes back, a single line "<name> change mod" still records
                // that the file changed. A blank name adds nothing.
                if (CollectionUtils.isEmpty(patches)) {
                    String fileName = getFileName(change);
                    if (!org.apache.commons.lang3.StringUtils.isBlank(fileName)) {
                        contents.add(fileName + " change mod");
                    }
                } else {
                    StringWriter writer = new StringWriter();
                    // The writer uses "\n" as its separator, so splitting on "\n" yields exactly
                    // one list entry per diff line.
                    UnifiedDiffWriter.write(project, ProjectKt.getStateStore(project).getProjectBasePath(), patches, writer, "\n", null, List.of());
                    if (org.apache.commons.lang3.StringUtils.isNotBlank(writer.toString())) {
                        contents.addAll(Arrays.stream(writer.toString().split("\n")).collect(Collectors.toList()));
                    }
                }

                // The budget is checked against lines gathered before this file, so the file that
                // crosses the limit is still added in full. Example: with maxDiffToken 100 and 90
                // tokens gathered, a 50-token file passes the check (90 < 100) and the total
                // reaches 140. The next file then sees 140 ≥ 100 and the method returns without
                // it.
                List<String> tokens = RegexUtils.stringToToken(String.join("\n", totalCommitLines));
                if (tokens.size() < maxDiffToken) {
                    totalCommitLines.addAll(contents);
                    continue;
                }
                LogManager.warn(ProjectDiffUtils.class, "file diff token size is over " + maxDiffToken);
                return totalCommitLines;
            } catch (Throwable t) {
                LogManager.warn(ProjectDiffUtils.class, "get change list for commit message suggestion action error:" + t);
            }
        }
        return totalCommitLines;
    }

    /**
     * Judges a change by its new revision; a deletion has no after revision, so its old revision
     * is checked instead.
     */
    private static boolean isBinaryChange(Change change) {
        ContentRevision after = change.getAfterRevision();
        if (after != null) {
            return isBinaryFile(after);
        }
        ContentRevision before = change.getBeforeRevision();
        return before != null && isBinaryFile(before);
    }

    /**
     * Trusts the IDE's binary flag when the file type is known. For an unknown type it falls back
     * to the size limit or the extension list.
     */
    private static boolean isBinaryFile(ContentRevision revision) {
        FilePath file = revision.getFile();
        FileType fileType = file.getFileType();
        if (UnknownFileType.INSTANCE.getName().equals(fileType.getName())) {
            return isOverSize(file) || isBinaryByExtension(file);
        }
        return fileType.isBinary();
    }

    private static boolean isOverSize(FilePath file) {
        VirtualFile virtualFile = file.getVirtualFile();
        if (virtualFile == null) {
            return false;
        }
        long length = virtualFile.getLength();
        // 524288 * 6 is 3,145,728 bytes, i.e. 3 MiB. A path without a virtual file, such as a
        // deleted one, never counts as oversized.
        return length > 524288 * 6;
    }

    private static boolean isBinaryByExtension(FilePath file) {
        String fileName = file.getName();
        // Matching is case-sensitive here, so "A.PNG" does not match this list, unlike the
        // lowercased check in isImageOrSvgChange.
        String[] binaryExtensions = {".exe", ".bin", ".zip", ".pdf", ".jpg", ".png", ".class"};
        for (String ext : binaryExtensions) {
            if (fileName.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Compares the lowercased text after the last dot against the image set. "Logo.SVG" gives
     * "SVG", then "svg", so the change is skipped. A name with no dot gives "" and never matches.
     */
    private static boolean isImageOrSvgChange(Change change) {
        String fileName = getFileName(change);

        String fileExtension = getFileExtension(fileName);
        Set<String> IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList("png", "jpg", "jpeg", "gif", "bmp", "svg"));


        return IMAGE_EXTENSIONS.contains(fileExtension.toLowerCase());
    }

    /**
     * Prefers the new name so renames report their new name. Returns "" when the change has
     * neither revision.
     */
    private static String getFileName(Change change) {
        if (change.getAfterRevision() != null) {
            return change.getAfterRevision().getFile().getName();
        } else if (change.getBeforeRevision() != null) {
            return change.getBeforeRevision().getFile().getName();
        }
        return "";
    }

    /**
     * Only the last dot counts: "a.tar.gz" gives "gz", ".gitignore" gives "gitignore", and
     * "Makefile" gives "".
     */
    private static String getFileExtension(String fileName) {
        int lastIndexOfDot = fileName.lastIndexOf('.');
        return lastIndexOfDot == -1 ? "" : fileName.substring(lastIndexOfDot + 1);
    }

    /**
     * Returns an empty list when the project has no base path or that path is not in the local
     * file system.
     */
    public static List<String> getCommitMessages(Project project, int maxCount) {
        List<String> commitMessageList = new ArrayList<>();
        String basePath = project.getBasePath();
        if (basePath == null) {
            return commitMessageList;
        }

        VirtualFile baseDir = LocalFileSystem.getInstance().findFileByPath(basePath);
        if (baseDir == null) {
            return commitMessageList;
        }

        return getRecentGitLog(project, maxCount, baseDir, commitMessageList);
    }

    /**
     * Falls back to the git command line whenever no GitRepository is found for the base
     * directory. A history error leaves the commit list empty, and the empty caller-supplied list
     * is returned.
     */
    private static List<String> getRecentGitLog(Project project, int maxCount, VirtualFile baseDir, List<String> commitMessageList) {
        GitRepository repository = getRepositoryForFile(project, baseDir);
        if (repository == null) {
            return getGitLogFromCommandLine(project, baseDir, maxCount);
        }

        VirtualFile root = repository.getRoot();
        List<GitCommit> commits = new ArrayList<>();
        try {
            commits = GitHistoryUtils.history(project, root, "--no-merges", "--pretty=format: \"%s\"", "--max-count=" + maxCount);
        } catch (Exception e) {
            LogManager.warn(ProjectDiffUtils.class, "get git log for commit message suggestion action error:" + e);
        }

        if (CollectionUtils.isEmpty(commits)) {
            return commitMessageList;
        }

        // Strips a trailing "#<digits>" from each subject: "Fix login #42" becomes "Fix login ".
        return commits.stream()
                .map(VcsShortCommitDetailsImpl::getSubject)
                .map(s -> s.replaceAll("#\\d+$", ""))
                .collect(Collectors.toList());
    }

    /**
     * Resolves GitRepositoryManager by reflection. Any failure, including the class not loading,
     * is logged and yields null, which sends the caller to the command-line path.
     */
    private static GitRepository getRepositoryForFile(Project project, VirtualFile file) {
        try {
            Class<?> gitRepositoryManagerClass = Class.forName("git4idea.repo.GitRepositoryManager");
            Method getInstanceMethod = gitRepositoryManagerClass.getMethod("getInstance", Project.class);
            Object gitRepositoryManager = getInstanceMethod.invoke(null, project);

            Method getRepositoryForFileMethod = gitRepositoryManagerClass.getMethod("getRepositoryForFile", VirtualFile.class);
            return (GitRepository) getRepositoryForFileMethod.invoke(gitRepositoryManager, file);
        } catch (Exception e) {
            LogManager.warn(ProjectDiffUtils.class, "Failed to get GitRepositoryManager or invoke its methods: " + e);
            return null;
        }
    }

    /**
     * Runs `git -C <dir> log` and reads stdout to the end before waitFor, so the child cannot
     * stall on a full output pipe. A non-zero exit is only logged, and the lines already read are
     * still returned with the same "#<digits>" suffix removed.
     */
    private static List<String> getGitLogFromCommandLine(Project project, VirtualFile baseDir, int maxCount) {
        List<String> result = new ArrayList<>();
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("git", "-C", baseDir.getPath(), "log", "--no-merges", "--pretty=format:%s", "--max-count=" + maxCount);
            Process process = processBuilder.start();

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    result.add(line.replaceAll("#\\d+$", ""));
                }
            }

            int exitCode = process.waitFor();
            if (exitCode != 0) {
                LogManager.warn(ProjectDiffUtils.class, "git log command exited with code " + exitCode);
            }
        } catch (Exception e) {
            LogManager.warn(ProjectDiffUtils.class, "Failed to execute git log command" + e);
        }
        return result;
    }

    /**
     * Takes the first output line as the newest non-merge commit hash. readLine gives null when
     * git prints nothing, so the result is "" only when an exception hits before the read.
     */
    public static String getLatestCommitId(VirtualFile baseDir) {
        String commitId = "";
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("git", "-C", baseDir.getPath(), "log", "--no-merges", "--pretty=format:%H", "--max-count=" + 1);
            Process process = processBuilder.start();

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                commitId = reader.readLine();
            }

            int exitCode = process.waitFor();
            if (exitCode != 0) {
                LogManager.warn(ProjectDiffUtils.class, "git log command exited with code " + exitCode);
            }
        } catch (Exception e) {
            LogManager.warn(ProjectDiffUtils.class, "Failed to execute git log command" + e);
        }
        return commitId;
    }

    /**
     * Full review context, with diffs and file contents.
     */
    public static CodeReviewDiffContext getAICodeReviewDiff(Project project) {
        return getAICodeReviewDiff(project, false);
    }

    /**
     * Any Throwable from building the context is logged and replaced by a context with an empty
     * file list. With onlyNeedFlePath set, items carry only paths and no git process is started.
     */
    public static CodeReviewDiffContext getAICodeReviewDiff(Project project, boolean onlyNeedFlePath) {
        CodeReviewDiffContext aiCodeReviewDiff;
        try {
            aiCodeReviewDiff = getCodeReviewDiff(project, onlyNeedFlePath);
        } catch (Throwable t) {
            LogManager.warn(ProjectDiffUtils.class, "Failed to get code review diff: " + t);
            aiCodeReviewDiff = new CodeReviewDiffContext(new ArrayList<>());
        }
        return aiCodeReviewDiff;
    }

    /**
     * Builds one review item per non-binary, non-image change. An empty base path returns the bare
     * context without setting a file list.
     */
    private static CodeReviewDiffContext getCodeReviewDiff(Project project, boolean onlyNeedFlePath) {
        CodeReviewDiffContext context = new CodeReviewDiffContext();
        List<CodeReviewRequestFile> fileItems = new ArrayList<>();

        List<Change> changes = ChangeListManager.getInstance(project).getChangeLists().stream()
                .flatMap(changeList -> changeList.getChanges().stream())
                .collect(Collectors.toList());

        String projectPath = project.getBasePath();
        if (TextUtils.isEmpty(projectPath)) {
            return context;
        }

        // When something is staged, each diff uses `--cached`, so only staged content is reviewed.
        // Otherwise the working-tree diff is used. The check runs once, not per file.
        boolean stagingAreaEmpty = false;
        if (!onlyNeedFlePath) {
            stagingAreaEmpty = isStagingAreaEmpty(projectPath);
            LogManager.warn(ProjectDiffUtils.class, "changes size: " + changes.size());
        }

        for (Change change : changes) {
            try {
                if (isBinaryChange(change) || isImageOrSvgChange(change)) {
                    LogManager.warn(ProjectDiffUtils.class, "Binary or image change detected, skipping: " + change);
                    continue;
                }

                CodeReviewRequestFile fileItem = new CodeReviewRequestFile();
                // The VFS URL serves as both path and identity. It is "" when the change has no
                // virtual file, such as a deletion.
                String filePath = getFilePath(project, change);
                fileItem.setFilePath(filePath);
                fileItem.setFileIdentity(filePath);

                if (onlyNeedFlePath) {
                    fileItems.add(fileItem);
                    continue;
                }

                // Items whose diff is blank are dropped. This covers deleted files, which have no
                // after-revision path, and files with only unstaged edits while other files are
                // staged.
                String diff = getDiffForChangeByCommand(projectPath, change, stagingAreaEmpty);
                fileItem.setDiff(diff);
                if (org.apache.commons.lang3.StringUtils.isBlank(diff)) {
                    continue;
                }

                VirtualFile file = change.getVirtualFile();
                if (file != null) {
                    fileItem.setFileSize(file.getLength());
                }

                // The file's current text is read back through its URL only when the item carries
                // no invalid message.
                if (fileItem.getInvalidMessage() == null) {
                    fileItem.setContent(getFileContent(filePath));
                }

                fileItem.setLanguage(getFileLanguage(change));
                fileItems.add(fileItem);
            } catch (Throwable t) {
                LogManager.warn(ProjectDiffUtils.class, "Error processing change: " + t);
            }
        }

        context.setDiffFiles(fileItems);
        return context;
    }

    /**
     * Returns the language display name, or "" when none is found.
     */
    private static String getFileLanguage(Change change) {
        Language fileLanguage = LanguageUtil.getFileLanguage(change.getVirtualFile());
        if (fileLanguage != null) {
            return fileLanguage.getDisplayName();
        } else {
            return "";
        }
    }

    private static String getFilePath(@NotNull Project project, @NotNull Change change) {
        VirtualFile file = change.getVirtualFile();
        if (file != null) {
            return file.getUrl();
        }
        return "";
    }

    private static FileType getFileType(@NotNull Project project, @NotNull Change change) {
        VirtualFile file = change.getVirtualFile();
        if (file != null) {
            return file.getFileType();
        }
        return null;
    }

    /**
     * Decodes the raw bytes with the file's own charset. A URL that does not resolve, or a read
     * error, gives "".
     */
    private static String getFileContent(@NotNull String filePath) {
        VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(filePath);
        if (file != null) {
            try {
                return new String(file.contentsToByteArray(), file.getCharset());
            } catch (IOException e) {
                LogManager.error(ProjectDiffUtils.class, "Error getting file content: " + e);
                return "";
            }
        }
        return "";
    }

    /**
     * Builds one change's diff through the IDE patch builder, the same route getDiffFromChanges
     * uses. Any exception or an empty patch list gives "".
     */
    @Deprecated
    private static String getDiffForChange(@NotNull Project project, @NotNull Change change) {
        try {
            List<FilePatch> patches = IdeaTextPatchBuilder.buildPatch(project, List.of(change),
                    Path.of(Objects.requireNonNull(project.getBasePath())), false, true);
            if (patches.isEmpty()) {
                return "";
            }
            StringWriter writer = new StringWriter();
            UnifiedDiffWriter.write(project, ProjectKt.getStateStore(project).getProjectBasePath(),
                    patches, writer, "\n", null, List.of());
            return writer.toString();
        } catch (Exception e) {
            LogManager.error(ProjectDiffUtils.class, "Error getting diff for change: " + e);
            return "";
        }
    }

    /**
     * The cached flag is the inverse of stagingAreaEmpty. With nothing staged it runs `git diff
     * <path>` (working tree against index); otherwise it runs `git diff --cached <path>`.
     */
    public static String getDiffForChangeByCommand(@NotNull String projectPath, @NotNull Change change, boolean stagingAreaEmpty) {
        String filePath = getFilePath(change);
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        try {
            return getGitDiff(projectPath, Collections.singletonList(filePath), !stagingAreaEmpty);
        } catch (Exception ex) {
            LogManager.warn(ProjectDiffUtils.class, "Error getting diff for change: " + ex);
            return "";
        }
    }

    /**
     * Absolute local path of the new revision. It is null for deletions or when the file is not in
     * the VFS, and TextUtils.isEmpty treats that null as empty.
     */
    private static String getFilePath(Change change) {
        ContentRevision afterRevision = change.getAfterRevision();
        if (afterRevision != null) {
            VirtualFile file = afterRevision.getFile().getVirtualFile();
            if (file != null) {
                return file.getPath();
            }
        }
        return null;
    }

    /**
     * Joins stdout lines with "\n", which drops the final newline. The exit code is not checked,
     * so a failing git yields whatever it wrote to stdout.
     */
    private static String getGitDiff(String projectPath, List<String> filePaths, boolean cached) {
        if (CollectionUtils.isEmpty(filePaths)) {
            return "";
        }

        Process process = createGitDiffProcess(projectPath, filePaths, cached);
        if (process == null) {
            return "";
        }

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String diff = reader.lines().collect(Collectors.joining("\n"));
            process.waitFor();
            return diff;
        } catch (IOException | InterruptedException ex) {
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            LogManager.warn(ProjectDiffUtils.class, "Error reading git diff output: " + ex);
            return "";
        } finally {
            process.destroy();
        }
    }

    /**
     * Builds `git diff [--cached] <paths>` with each path as a separate argument and runs it in
     * projectPath. A start failure is logged and returns null.
     */
    private static Process createGitDiffProcess(String projectPath, List<String> filePaths, boolean cached) {
        ArrayList<String> command = new ArrayList<>();
        command.add("git");
        command.add("diff");
        if (cached) {
            command.add("--cached");
        }
        command.addAll(filePaths);
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        processBuilder.directory(new File(projectPath));
        processBuilder.redirectError(ProcessBuilder.Redirect.DISCARD);
        try {
            return processBuilder.start();
        } catch (Exception ex) {
            LogManager.warn(ProjectDiffUtils.class, "Unable to start git diff process: " + ex.getMessage());
            return null;
        }
    }

    /**
     * `--exit-code` makes git exit 0 when index and HEAD match and 1 when something is staged, so
     * exit 0 means empty. Merged output is drained before waiting so the child cannot block. A
     * 120-second timeout or any error answers true, which sends callers to the unstaged diff. The
     * finally block kills a process that is still alive, and an interrupt has its flag restored.
     */
    public static boolean isStagingAreaEmpty(String projectPath) {
        final List<String> command = List.of("git", "diff", "--cached", "--exit-code");
        final Path projectDir = Paths.get(projectPath).toAbsolutePath().normalize();

        Process process = null;
        try {
            process = new ProcessBuilder(command)
                    .directory(projectDir.toFile())
                    .redirectErrorStream(true)
                    .start();

            try (InputStream is = process.getInputStream()) {
                is.readAllBytes();
            }

            if (!process.waitFor(120, TimeUnit.SECONDS)) {
                LogManager.warn(ProjectDiffUtils.class, "Git diff execution timeout 120 seconds");
                return true;
            }

            return process.exitValue() == 0;
        } catch (Exception ex) {
            LogManager.warn(ProjectDiffUtils.class, String.format("Failed to check staging area for [%s]: %s",
                    projectDir, ex.getMessage()));
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return true;
        } finally {
            if (process != null && process.isAlive()) {
                process.destroyForcibly();
            }
        }
    }

    /**
     * Returns full message bodies of the current git user's non-merge commits, newest first. Each
     * body is followed by a dashed separator line. count becomes a "-<count>" limit, e.g. "-20". A
     * missing user name or a non-zero exit gives "".
     */
    public static String getGitFullLog(Project project, int count) {
        try {
            String basePath = project.getBasePath();
            if (basePath == null) {
                return "";
            }

            String username = getGitUserName(basePath);
            if (org.apache.commons.lang3.StringUtils.isEmpty(username)) {
                return "";
            }

            List<String> command = List.of("git", "log", "--author=" + username, "--no-merges",
                    "--pretty=format:%B%n------------------------------", "-" + count);

            ProcessBuilder processBuilder = new ProcessBuilder(command);
            processBuilder.directory(new File(basePath));
            // Stderr is merged into the same stream, so reading stdout alone cannot stall on a
            // full error pipe.
            processBuilder.redirectErrorStream(true);

            Process process = processBuilder.start();
            StringBuilder output = new StringBuilder();

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append("\n");
                }
            }

            int exitCode = process.waitFor();
            if (exitCode != 0) {
                LogManager.warn(ProjectDiffUtils.class, "Git log command exited with code " + exitCode);
                return "";
            }

            return output.toString();
        } catch (Exception ex) {
            LogManager.warn(ProjectDiffUtils.class, "Error getting git log: " + ex);
            return "";
        }
    }

    /**
     * Reads `git config user.name` in the project directory, joining any lines and trimming. A
     * non-zero exit, as when the key is unset, returns null, which the caller treats as empty.
     */
    private static String getGitUserName(String projectPath) throws IOException, InterruptedException {
        List<String> command = List.of("git", "config", "user.name");
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        processBuilder.directory(new File(projectPath));
        processBuilder.redirectErrorStream(true);

        Process process = processBuilder.start();
        StringBuilder output = new StringBuilder();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
        }

        int exitCode = process.waitFor();
        if (exitCode != 0) {
            LogManager.warn(ProjectDiffUtils.class, "Git log command exited with code " + exitCode);
            return null;
        }

        return output.toString().trim();
    }

    /**
     * Only a `.git` directory directly inside the base path counts. A repository rooted in a
     * parent folder, or a `.git` that is a file rather than a directory, gives false.
     */
    public static boolean hasGitRepository(Project project) {
        try {
            String projectPath = project.getBasePath();
            if (projectPath == null) {
                return false;
            }
            if (org.apache.commons.lang3.StringUtils.isEmpty(projectPath)) {
                LogManager.warn(ProjectDiffUtils.class, "Project path is empty or null.");
                return false;
            }

            File gitDir = new File(projectPath, ".git");
            if (gitDir.exists() && gitDir.isDirectory()) {
                return true;
            } else {
                LogManager.warn(ProjectDiffUtils.class, "No Git repository found in the project directory: " + projectPath);
                return false;
            }
        } catch (Exception e) {
            LogManager.warn(ProjectDiffUtils.class, "Error checking for Git repository: " + e);
            return false;
        }
    }
}
