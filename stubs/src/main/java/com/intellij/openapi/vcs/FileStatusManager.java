// Stand-in for the host API (com.intellij.openapi.vcs.FileStatusManager): only what the plug-in uses.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import git4idea.GitUtil;

import java.io.File;

/** Tells whether git ignores a file; other changes are not tracked by status here. */
public class FileStatusManager {
    private static final FileStatusManager INSTANCE = new FileStatusManager();

    public static FileStatusManager getInstance(Project project) {
        return INSTANCE;
    }

    public FileStatus getStatus(VirtualFile file) {
        File ioFile = new File(file.getPath());
        File dir = ioFile.isDirectory() ? ioFile : ioFile.getParentFile();
        boolean ignored = dir != null && dir.isDirectory()
                && GitUtil.runGit(dir, "check-ignore", "-q", ioFile.getAbsolutePath()) != null;
        return ignored ? FileStatus.IGNORED : FileStatus.NOT_CHANGED;
    }
}
