/*
 * Forwards virtual file system events (create, delete, move, copy and rename) for a project to the
 * NodeRunner's file system event service. Each handler drops the event when the project has no
 * runner, so events that arrive before a runner exists are neither queued nor replayed. Other file
 * changes are not forwarded by this class.
 */
package com.tencent.code.intel.apibridge.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFileCopyEvent;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.openapi.vfs.VirtualFilePropertyEvent;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;

import org.jetbrains.annotations.NotNull;

public class FusionFileChangeListener implements VirtualFileListener {
    private final Project project;

    public FusionFileChangeListener(Project project) {
        this.project = project;
    }

    @Override
    public void fileCreated(@NotNull VirtualFileEvent event) {
        if (NodeRunner.getInstance(project) != null) {
            NodeRunner.getInstance(project).getFileSystemEventService().createFile(event);
        }
    }

    @Override
    public void fileDeleted(@NotNull VirtualFileEvent event) {
        if (NodeRunner.getInstance(project) != null) {
            NodeRunner.getInstance(project).getFileSystemEventService().deleteFile(event);
        }
    }

    @Override
    public void fileMoved(@NotNull VirtualFileMoveEvent event) {
        if (NodeRunner.getInstance(project) != null) {
            NodeRunner.getInstance(project).getFileSystemEventService().moveFile(event);
        }
    }

    @Override
    public void fileCopied(@NotNull VirtualFileCopyEvent event) {
        if (NodeRunner.getInstance(project) != null) {
            NodeRunner.getInstance(project).getFileSystemEventService().copyFile(event);
        }
    }

    @Override
    public void propertyChanged(@NotNull VirtualFilePropertyEvent event) {
        if (NodeRunner.getInstance(project) != null) {
            // Only a change of the "name" property counts as a rename; every other property change
            // is ignored.
            if ("name".equals(event.getPropertyName())) {
                NodeRunner.getInstance(project).getFileSystemEventService().renameFile(event);
            }
        }
    }
}
