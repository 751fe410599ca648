// Stand-in for the host API (com.intellij.openapi.vcs.changes.ChangeListManager): only what the plug-in uses.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import git4idea.GitUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The project's uncommitted changes to tracked files, read from `git status` against HEAD when asked. */
public class ChangeListManager {
    private final Project project;

    private ChangeListManager(Project project) {
        this.project = project;
    }

    /**
     * Gives a new manager on every call, unlike the host, where the manager is one shared service
     * per project.
     */
    public static ChangeListManager getInstance(Project project) {
        return new ChangeListManager(project);
    }

    /** One default list that holds every change. */
    public List<LocalChangeList> getChangeLists() {
        // Runs git anew on every call, unlike the host, which keeps its change lists in memory and
        // updates them in the background. When the project base path is not inside a git work
        // tree, the one list is empty.
        return List.of(new LocalChangeList("Changes", collectChanges()));
    }

    public List<VirtualFile> getAffectedFiles() {
        List<VirtualFile> files = new ArrayList<>();
        for (Change change : collectChanges()) {
            if (change.getVirtualFile() != null) {
                files.add(change.getVirtualFile());
            }
        }
        return files;
    }

    private List<Change> collectChanges() {
        List<Change> changes = new ArrayList<>();
        String basePath = project.getBasePath();
        String top = basePath == null || !new File(basePath).isDirectory() ? null
                : GitUtil.runGit(new File(basePath), "rev-parse", "--show-toplevel");
        if (top == null) {
            return changes;
        }
        File root = new File(top.trim());
        String status = GitUtil.runGit(root, "status", "--porcelain=v1", "-z", "--untracked-files=no");
        if (status == null) {
            return changes;
        }
        // With -z, a rename or copy entry is followed by its old path as a separate NUL-terminated
        // entry. That is why the loop consumes an extra entry for R and C: "R  new.txt\0old.txt"
        // gives before = HEAD:old.txt and after = new.txt.
        String[] entries = status.split("\0");
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i];
            if (entry.length() < 4) {
                continue;
            }
            String xy = entry.substring(0, 2);
            String path = entry.substring(3);
            String oldPath = path;
            if (xy.indexOf('R') >= 0 || xy.indexOf('C') >= 0) {
                oldPath = entries[++i];
            }
            ContentRevision before = xy.indexOf('A') >= 0 ? null : new HeadRevision(root, oldPath);
            // The before revision reads its text through git show, not from a cache. It throws
            // VcsException when HEAD has no such path.
            ContentRevision after = xy.indexOf('D') >= 0 ? null : new CurrentRevision(new File(root, path));
            if (before != null || after != null) {
                changes.add(new Change(before, after));
            }
        }
        return changes;
    }

    private static final class LocalFilePath implements FilePath {
        private final File file;

        LocalFilePath(File file) {
            this.file = file;
        }

        @Override
        public String getName() {
            return file.getName();
        }

        @Override
        public String getPath() {
            return file.getPath();
        }

        @Override
        public VirtualFile getVirtualFile() {
            return LocalFileSystem.getInstance().findFileByPath(file.getPath());
        }

        @Override
        public FileType getFileType() {
            return FileTypeManager.getInstance().getFileTypeByFileName(file.getName());
        }
    }

    /** The file as it is on disk. */
    private static final class CurrentRevision implements ContentRevision {
        private final File file;

        CurrentRevision(File file) {
            this.file = file;
        }

        @Override
        public FilePath getFile() {
            return new LocalFilePath(file);
        }

        @Override
        public String getContent() throws VcsException {
            try {
                return Files.readString(file.toPath(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new VcsException("cannot read " + file + ": " + e.getMessage());
            }
        }
    }

    /** The file as the last commit holds it. */
    private static final class HeadRevision implements ContentRevision {
        private final File root;
        private final String relativePath;

        HeadRevision(File root, String relativePath) {
            this.root = root;
            this.relativePath = relativePath;
        }

        @Override
        public FilePath getFile() {
            return new LocalFilePath(new File(root, relativePath));
        }

        @Override
        public String getContent() throws VcsException {
            String content = GitUtil.runGit(root, "show", "HEAD:" + relativePath);
            if (content == null) {
                throw new VcsException("no committed version of " + relativePath);
            }
            return content;
        }
    }
}
