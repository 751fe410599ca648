/*
 * Turns a project's pending VCS changes and git history into text for commit-message suggestions
 * and code-review requests. Diffs come from one of two routes. The IDE patch builder produces
 * unified-diff lines under a token cap. The git command line produces one diff per file, wrapped
 * in CodeReviewRequestFile items. Both routes first drop binary and image changes through the same
 * isBinaryChange and isImageOrSvgChange filters. Git commands run against the project base
 * directory, and most failures are logged and turned into empty results rather than thrown.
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
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.CodeReviewRequestPostProcessor;

import git4idea.GitCommit;
import git4idea.history.GitHistoryUtils;
import git4idea.repo.GitRepository;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class ProjectDiffUtils {

    /**
     * Diffs only the changes ticked in the commit UI, not every change list; a null handler yields
     * an empty list.
     */
    public static List<String> getSelectedDiff(CommitWorkflowHandler commitWorkflowHandler,
                                               Project project,
                                               int maxDiffToken) {
        AbstractCommitWorkflowHandler workflowHandler = (AbstractCommitWorkflowHandler) commitWorkflowHandler;
        if (workflowHandler != null) {
            CommitWorkflowUi ui = workflowHandler.getUi();
            return getDiffFromChanges(ui.getIncludedChanges(), project, maxDiffToken);
        }
        return new ArrayList<>();
    }

    /**
     * True when any change list of the project holds at least one change.
     */
    public static boolean hasChanges(Project project) {
        return CollectionUtils.isNotEmpty(getChanges(project));
    }

    /**
     * Flattens every change list into one list, so a change's list membership is lost.
     */
    private static List<Change> getChanges(Project project) {
        return ChangeListManager.getInstance(project).getChangeLists().stream()
                .flatMap(changeList -> changeList.getChanges().stream())
                .collect(Collectors.toList());
    }

    /**
     * Same as getSelectedDiff, but over every change in every change list.
     */
    public static List<String> getDiff(Project project, int maxDiffToken) {
        List<Change> changes = getChanges(project);
        return getDiffFromChanges(changes, project, maxDiffToken);
    }

    /**
     * Returns unified-diff lines, one list entry per line. A change whose patch list is empty
     * becomes the single line "<name> change mod". An exception on one change is logged and that
     * change is skipped, so one bad file never aborts the rest.
     */
    private static List<String> getDiffFromChanges(List<Change> changes, Project project, int maxDiffToken) {
        List<String> totalCommitLines = new ArrayList<>();
        for (Change change : changes) {
            try {
                if (isBinaryChange(change) || isImageOrSvgChange(change)) {
                    continue;
                }
                // The project base path must be non-null here; a null path throws, which the catch
                // below turns into skipping this change.
                List<FilePatch> patches = IdeaTextPatchBuilder.buildPatch(project, List.of(change),
                        Path.of(Objects.requireNonNull(project.getBasePath())),
                        false, true);
                List<String> contents = new ArrayList<>();
                if (CollectionUtils.isEmpty(patches)) {
                    String fileName = getFileName(change);
                    if (!StringUtils.isBlank(fileName)) {
                        contents.add(fileName + " change mod");
                    }
                } else {
                    StringWriter writer = new StringWriter();
                    UnifiedDiffWriter.write(project, ProjectKt.getStateStore(project).getProjectBasePath(), patches, writer, "\n", null, List.of());
                    if (StringUtils.isNotBlank(writer.toString())) {
                        // Splitting on "\n" matches the line separator passed to the writer just
                        // above.
                        contents.addAll(Arrays.stream(writer.toString().split("\n")).collect(Collectors.toList()));
                    }
                }
                // The cap is checked against the lines gathered before this file, so the file that
                // crosses it is still added whole. For example, with maxDiffToken 100, 90 tokens
                // so far and a 50-token file, the total becomes 140, and the next change returns
                // the list without being added.
                List<String> tokens = RegexUtils.stringToToken(String.join("\n", totalCommitLines));
                if (tokens.size() < maxDiffToken) {
                    totalCommitLines.addAll(contents);
                } else {
                    LogManager.warn(ProjectDiffUtils.class, "file diff token size is over " + maxDiffToken);
                    return totalCommitLines;
                }
            } catch (Exception e) {
                LogManager.warn(ProjectDiffUtils.class, "get change list for commit message " +
                        "suggestion action error:" + e);
            }
        }
        return totalCommitLines;
    }

    /**
     * The after revision decides when it exists; the before revision is consulted only for
     * deletions, where there is no after revision.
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
     * A file type the IDE knows is trusted through isBinary(). Only unrecognised types fall back
     * to the size and extension checks.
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
        // The limit is 3 * 1024 * 1024 = 3145728 bytes. A file with no virtual file, such as a
        // deleted one, never counts as oversize.
        return length > 3 * 1024 * 1024L;
    }

    /**
     * The match is a case-sensitive suffix match, so "photo.PNG" is not caught here, although
     * isImageOrSvgChange catches it.
     */
    private static boolean isBinaryByExtension(FilePath file) {
        String fileName = file.getName();
        String[] binaryExtensions = {".exe", ".bin", ".zip", ".pdf", ".jpg", ".png", ".class"};
        for (String extension : binaryExtensions) {
            if (fileName.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The extension is lower-cased before lookup, so "Logo.SVG" matches. A name without a dot, or
     * an empty name, gives "" and never matches.
     */
    private static boolean isImageOrSvgChange(Change change) {
        String fileName = getFileName(change);
        String fileExtension = getFileExtension(fileName);
        Set<String> IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList("png", "jpg", "jpeg", "gif", "bmp", "svg"));
        return IMAGE_EXTENSIONS.contains(fileExtension.toLowerCase());
    }

    /**
     * Prefers the new name, so a renamed file reports its new name; returns "" when neither
     * revision exists.
     */
    private static String getFileName(Change change) {
        if (change.getAfterRevision() != null) {
            return change.getAfterRevision().getFile().getName();
        }
        ContentRevision before = change.getBeforeRevision();
        return before != null ? change.getBeforeRevision().getFile().getName() : "";
    }

    /**
     * Only the part after the last dot counts: "a.tar.gz" gives "gz" and ".gitignore" gives
     * "gitignore".
     */
    private static String getFileExtension(String fileName) {
        int lastIndexOfDot = fileName.lastIndexOf('.');
        return lastIndexOfDot == -1 ? "" : fileName.substring(lastIndexOfDot + 1);
    }

    /**
     * Returns an empty list when the project has no base path or the path is not in the local file
     * system.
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
     * Uses git4idea history when a repository is registered for the base directory. Otherwise it
     * falls back to running git directly. The passed-in list is returned only when the history
     * call fails or finds no commits.
     */
    private static List<String> getRecentGitLog(Project project, int maxCount, VirtualFile baseDir,
                                                List<String> commitMessageList) {
        GitRepository repository = getRepositoryForFile(project, baseDir);
        if (repository == null) {
            return getGitLogFromCommandLine(project, baseDir, maxCount);
        }
        VirtualFile root = repository.getRoot();
        List<GitCommit> commits = new ArrayList<>();
        try {
            commits = GitHistoryUtils.history(project,
                    root,
                    "--no-merges",
                    "--pretty=format: \"%s\"",
                    "--max-count=" + maxCount);
        } catch (Exception e) {
            LogManager.warn(ProjectDiffUtils.class,
                    "get git log for commit message suggestion action error:" + e);
        }
        if (CollectionUtils.isEmpty(commits)) {
            return commitMessageList;
        }
        // The regex strips a trailing "#<digits>" from each subject, so "Fix login #42" becomes
        // "Fix login ".
        return commits.stream()
                .map(VcsShortCommitDetailsImpl::getSubject)
                .map(s -> s.replaceAll("#\\d+$", ""))
                .collect(Collectors.toList());
    }

    /**
     * Any failure in the lookup, such as the class being absent, yields null, which sends the
     * caller to the command-line path.
     */
    private static GitRepository getRepositoryForFile(Project project, VirtualFile file) {
        try {
            // use reflect to look up GitRepositoryManager
            Class<?> gitRepositoryManagerClass = Class.forName("git4idea.repo.GitRepositoryManager");
            Method getInstanceMethod = gitRepositoryManagerClass.getMethod("getInstance", Project.class);
            Object gitRepositoryManager = getInstanceMethod.invoke(null, project);
            Method getRepositoryForFileMethod = gitRepositoryManagerClass.getMethod("getRepositoryForFile",
                    VirtualFile.class);
            return (GitRepository) getRepositoryForFileMethod.invoke(gitRepositoryManager, file);
        } catch (Exception e) {
            LogManager.warn(ProjectDiffUtils.class,
                    "Failed to get GitRepositoryManager or invoke its methods: " + e);
            return null;
        }
    }

    /**
     * Each output line is one commit subject with the same trailing "#<digits>" removal. A nonzero
     * exit is only logged, so lines already read are still returned.
     */
    private static List<String> getGitLogFromCommandLine(Project project, VirtualFile baseDir, int maxCount) {
        List<String> result = new ArrayList<>();

        try {
            ProcessBuilder processBuilder = new ProcessBuilder("git", "-C", baseDir.getPath(), "log",
                    "--no-merges",
                    "--pretty=format:%s",
                    "--max-count=" + maxCount);

            Process process = processBuilder.start();

            // Output is read to the end before waitFor, so a full pipe cannot stall git while this
            // thread waits for it to exit.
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
     * Returns the full hash of the newest non-merge commit, or "" when git cannot be started. If
     * git prints nothing, readLine returns null and that null is what is returned.
     */
    public static String getLatestCommitId(VirtualFile baseDir) {
        String commitId = "";
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("git", "-C", baseDir.getPath(), "log",
                    "--no-merges",
                    "--pretty=format:%H",
                    "--max-count=1");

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
     * Full mode: diff, content, size and language are collected for each file.
     */
    public static CodeReviewDiffContext getAICodeReviewDiff(Project project) {
        return getAICodeReviewDiff(project, false);
    }

    /**
     * Any Throwable, not just Exception, is caught and replaced by a context holding an empty file
     * list, so callers always receive a context.
     */
    public static CodeReviewDiffContext getAICodeReviewDiff(Project project, boolean onlyNeedFlePath) {
        CodeReviewDiffContext aiCodeReviewDiff;
        try {
            aiCodeReviewDiff = getCodeReviewDiff(project, onlyNeedFlePath);
        } catch (Throwable e) {
            LogManager.warn(ProjectDiffUtils.class, "Failed to get code review diff: " + e);
            aiCodeReviewDiff = new CodeReviewDiffContext(new ArrayList<>());
        }
        return aiCodeReviewDiff;
    }

    /**
     * Builds one CodeReviewRequestFile per text change. When onlyNeedFlePath is true, only the
     * path is filled in and no git process is started. Otherwise each file gets its git diff, and
     * any file whose diff is blank is dropped.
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
        // Computed once for all changes. It decides whether each per-file diff reads the index
        // (--cached) or the working tree.
        boolean stagingAreaEmpty = false;
        if (!onlyNeedFlePath) {
            stagingAreaEmpty = isStagingAreaEmpty(projectPath);
            LogManager.warn(ProjectDiffUtils.class, "changes size: " + changes.size());
        }
        for (Change change : changes) {
            try {
                if (isBinaryChange(change) || isImageOrSvgChange(change)) {
                    continue;
                }
                CodeReviewRequestFile fileItem = new CodeReviewRequestFile();
                // The path is the VirtualFile URL, which is used both as the identity and later
                // for findFileByUrl. A change with no virtual file gets "".
                String filePath = getFilePath(project, change);
                fileItem.setFilePath(filePath);
                fileItem.setFileIdentity(filePath);
                // In path-only mode every non-binary, non-image change is kept, even those with an
                // empty path.
                if (onlyNeedFlePath) {
                    fileItems.add(fileItem);
                    continue;
                }
                // Blank diffs are skipped here. That happens, for example, when changes are staged
                // and this file has no staged part, because only the cached diff is read.
                String diff = getDiffForChangeByCommand(projectPath, change, stagingAreaEmpty);
                fileItem.setDiff(diff);
                if (StringUtils.isBlank(diff)) {
                    continue;
                }

                fileItem.setInvalidMessage(CodeReviewRequestPostProcessor.CodeReviewSupportChecker
                        .checkEnable(change.getVirtualFile(), true));
                VirtualFile file = change.getVirtualFile();
                if (file != null) {
                    fileItem.setFileSize(file.getLength());
                }
                // File content is loaded only when the support checker returned no invalid
                // message, so unsupported files carry their diff but no content.
                if (fileItem.getInvalidMessage() == null) {
                    fileItem.setContent(getFileContent(filePath));
                }
                // 获取文件语言类型
                fileItem.setLanguage(getFileLanguage(change));
                fileItems.add(fileItem);
            } catch (Exception e) {
                LogManager.warn(ProjectDiffUtils.class, "Error processing change: " + e);
            }
        }
        context.setDiffFiles(fileItems);
        return context;
    }

    /**
     * Gives the language's display name, or "" when no language is resolved.
     */
    private static String getFileLanguage(Change change) {
        Language fileLanguage = LanguageUtil.getFileLanguage(change.getVirtualFile());
        if (fileLanguage != null) {
            return fileLanguage.getDisplayName();
        }
        return "";
    }

    /**
     * Gives the URL form of the file, which getFileContent resolves back through
     * VirtualFileManager.
     */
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
     * Expects a VirtualFile URL, as produced by getFilePath(project, change), not a plain path. An
     * unresolved URL or a read error yields "".
     */
    private static String getFileContent(@NotNull String filePath) {
        VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(filePath);
        if (file != null) {
            try {
                // Bytes are decoded with the file's own charset rather than the platform default.
                return new String(file.contentsToByteArray(), file.getCharset());
            } catch (IOException e) {
                LogManager.error(ProjectDiffUtils.class, "Error getting file content: " + e);
                return "";
            }
        }
        return "";
    }

    /**
     * 获取指定 Change 的详细 Diff（通过 UnifiedDiffWriter 获取标准 Diff）
     */
    @Deprecated
    private static String getDiffForChange(@NotNull Project project, @NotNull Change change) {
        try {
            List<FilePatch> patches = IdeaTextPatchBuilder.buildPatch(project, List.of(change),
                    Path.of(Objects.requireNonNull(project.getBasePath())),
                    false, true);

            if (patches.isEmpty()) {
                return "";
            }

            StringWriter writer = new StringWriter();
            UnifiedDiffWriter.write(project, ProjectKt.getStateStore(project).getProjectBasePath(), patches, writer, "\n", null, List.of());
            return writer.toString();
        } catch (Exception e) {
            LogManager.error(ProjectDiffUtils.class, "Error getting diff for change: " + e);
            return "";
        }
    }

    /**
     * Runs "git diff" for one file. The --cached flag is added exactly when the staging area is
     * not empty. A missing path or any exception yields "".
     */
    public static String getDiffForChangeByCommand(@NotNull String projectPath, @NotNull Change change, boolean stagingAreaEmpty) {
        String filePath = getFilePath(change);
        // Deleted files have no after revision, so getFilePath returns null and they get no diff.
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        try {
            return getGitDiff(projectPath, Collections.singletonList(filePath), !stagingAreaEmpty);
        } catch (Exception e) {
            LogManager.warn(ProjectDiffUtils.class, "Error getting diff for change: " + e);
            return "";
        }
    }

    /**
     * Gives the local file-system path, not a URL, because it becomes an argument to git. It
     * returns null unless the after revision has a virtual file.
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
     * Returns the process's standard output as one string, with lines joined by "\n" and no
     * trailing newline. An empty path list or a process that failed to start gives "".
     */
    private static String getGitDiff(String projectPath, List<String> filePaths, boolean cached) {
        if (CollectionUtils.isEmpty(filePaths)) {
            return "";
        }

        Process process = createGitDiffProcess(projectPath, filePaths, cached);
        if (process == null) {
            return "";
        }

        // Reading continues until git closes its output, which only happens once the process has
        // written everything.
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
     * The command is "git diff [--cached] <paths...>", run with the project path as its working
     * directory. It returns null when the process cannot be started.
     */
    private static Process createGitDiffProcess(String projectPath, List<String> filePaths, boolean cached) {
        List<String> command = new ArrayList<>();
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
     * With --exit-code, git exits 0 only when the index matches HEAD. Any nonzero exit, including
     * a git error, is reported as "not empty".
     */
    private static boolean isStagingAreaEmpty(String projectPath) {
        List<String> command = List.of("git", "diff", "--cached", "--exit-code");

        ProcessBuilder processBuilder = new ProcessBuilder(command);
        processBuilder.directory(new File(projectPath));
        // only the exit code is needed; an unread diff output could block the process
        processBuilder.redirectOutput(ProcessBuilder.Redirect.DISCARD);

        try {
            Process process = processBuilder.start();
            int exitCode = process.waitFor();
            return exitCode == 0;
        } catch (Exception ex) {
            LogManager.warn(ProjectDiffUtils.class, "Unable to check if staging area is empty: " + ex.getMessage());
            // Treating a failed check as empty makes the caller diff the working tree instead of
            // the index.
            return true;
        }
    }

    /**
     * Returns the full messages of the current git user's most recent non-merge commits, each
     * followed by a line of dashes, so "-5" yields at most five entries. It returns "" when the
     * base path or user name is missing, on a nonzero exit, or on any exception.
     */
    public static String getGitFullLog(Project project, int count) {
        try {
            String basePath = project.getBasePath();
            if (basePath == null) {
                return "";
            }
            String username = getGitUserName(basePath);
            if (StringUtils.isEmpty(username)) {
                return "";
            }
            List<String> command = List.of("git", "log",
                    "--author=" + username,
                    "--no-merges",
                    "--pretty=format:%B%n------------------------------",
                    "-"+ count);

            ProcessBuilder processBuilder = new ProcessBuilder(command);
            processBuilder.directory(new File(basePath));
            // Standard error is merged into the output so git cannot block on an unread error
            // stream; on failure that text is discarded by the nonzero-exit return.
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
     * Reads "git config user.name" in the project directory. Output lines are concatenated without
     * separators and trimmed. A nonzero exit, such as when the key is unset, gives null. I/O and
     * interrupt errors propagate to getGitFullLog, which catches them.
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
}
