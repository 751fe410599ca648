/*
 * Runs when a virtual file's contents change. It re-resolves the file by URI on a background
 * thread and, for Go sources that are not tests, asks UnitTestService to auto-generate unit tests,
 * passing a project directory as the root.
 */
package com.tencent.code.intel.listener;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.sidebar.ut.UnitTestService;

import org.jetbrains.annotations.NotNull;

public class CopilotFileSavedListener implements VirtualFileListener {

    @Override
    public void contentsChanged(@NotNull VirtualFileEvent event) {
        // Work leaves the event thread through ThreadManager; exceptions are printed, not
        // rethrown.
        ThreadManager.getInstance().runThread(() -> {
            try {
                VirtualFile virtualFile = VirtualFileManager.getInstance().findFileByUrl(VirtualFileUriBean.from(event.getFile()).getUri());
                if (virtualFile == null) {
                    return;
                }
                String filePath = virtualFile.getPath();
                // Example: main.go passes this check, main_test.go is stopped by the next one, and
                // notes.txt stops here.
                if (!filePath.endsWith(".go")) {
                    return;
                }
                if (filePath.endsWith("_test.go")) {
                    return;
                }
                Project[] projectList = ProjectManager.getInstance().getOpenProjects();
                if (projectList.length == 0) {
                    return;
                }
                Project project = ReadAction.compute(() -> ProjectUtil.guessProjectForFile(virtualFile));
                if (project == null) {
                    return;
                }
                // The root is the guessed directory of the open project that contains the file.
                UnitTestService.autoGenerateUtForFile(ProjectUtil.guessProjectDir(project).getPath(), filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
