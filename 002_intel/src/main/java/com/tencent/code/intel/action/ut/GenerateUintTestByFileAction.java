/*
 * Starts batch unit test generation for the files selected in the IDE, using only Go sources. The
 * action is shown under the same unit-test-enabled check as its group. The selected paths are
 * handed to UnitTestService on a worker thread, and the panel of results waiting for adoption is
 * opened right away.
 */
package com.tencent.code.intel.action.ut;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.ut.UnitTestService;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class GenerateUintTestByFileAction extends AnAction {
  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(ProductService.getInstance().isUnitTestGenerateEnabled());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    VirtualFile[] filesList = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
    Project project = e.getData(CommonDataKeys.PROJECT);
    // Without a project or a non-empty selection there is nothing to generate for, so the action
    // silently does nothing.
    if (project == null || filesList == null || filesList.length == 0) {
      return;
    }
    VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
    if (projectDir == null) {
      return;
    }
    String projectPath = projectDir.getPath();
    ArrayList<String> pathList = new ArrayList<>();
    // only Go source files are collected for batch generation
    for (VirtualFile virtualFile : filesList) {
      String path = virtualFile.getPath();
      if (path.endsWith(".go")) {
        pathList.add(path);
      }
    }
    // Generation runs through ThreadManager so the UI thread is not blocked. The panel on the next
    // line therefore opens before any results exist and must cope with results arriving later.
    ThreadManager.getInstance().runThread(() -> UnitTestService.batchGenerateUtForFile(projectPath, pathList));
    UnitTestService.openUnitTestToBeAdoptedPanel(project);

  }
}
