/*
 * Listens for the IDE closing and, for every project still open, disposes that project's
 * NodeProjectService so each project's node process service is released on exit.
 */
package com.tencent.code.intel.listener;

import com.intellij.ide.AppLifecycleListener;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.nodeprocess.NodeProjectService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.CopilotEditorUtils;

import java.util.Arrays;

/**
 * CopilotAppLifecycleListener
 */
public class CopilotAppLifecycleListener implements AppLifecycleListener {
    @Override
    public void appClosing() {
        LogManager.info(getClass(), "CopilotAppLifecycleListener: app closing and release language server agent.");
        Project[] projects = CopilotEditorUtils.getOpenedProjects();
        // 退出IDE时在此处销毁node
        Arrays.stream(projects).forEach(o -> {
            // The service is looked up per project; if one dispose call throws, forEach stops and
            // the remaining projects are not disposed.
            NodeProjectService nodeProjectService = o.getService(NodeProjectService.class);
            nodeProjectService.dispose();
        });
    }
}
