/*
 * Runs once a project has opened, including during indexing. It logs the IDE name and API version,
 * creates the project's NodeProjectService by requesting it, and registers a file change listener.
 */
package com.tencent.code.intel.apibridge.nodeprocess;

import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.tencent.code.intel.apibridge.util.FusionFileChangeListener;
import com.tencent.code.intel.manager.LogManager;

import org.jetbrains.annotations.NotNull;

public class NodeProjectStartUpActivity implements StartupActivity, StartupActivity.DumbAware {
    @Override
    public void runActivity(@NotNull Project project) {
        LogManager.info(NodeProjectStartUpActivity.class, "start project");
        String ideName = ApplicationInfo.getInstance().getVersionName();
        String ideVersion = ApplicationInfo.getInstance().getApiVersion();
        LogManager.info(NodeProjectStartUpActivity.class, "IDE: " + ideName + "-" + ideVersion);
        // The result is ignored; the call only forces the service constructor to run, which starts
        // the Node process.
        project.getService(NodeProjectService.class);
        // Passing the project as parent disposable removes the listener when the project is
        // disposed.
        VirtualFileManager.getInstance().addVirtualFileListener(new FusionFileChangeListener(project), project);
    }
}
