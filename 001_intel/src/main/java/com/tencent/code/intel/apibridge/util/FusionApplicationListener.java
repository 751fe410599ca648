/*
 * On IDE shutdown, releases the NodeRunner of each open project. Both the will-be-closed callback
 * and the closing callback call release, so it can run twice during one exit.
 */
package com.tencent.code.intel.apibridge.util;

import com.intellij.ide.AppLifecycleListener;
import com.intellij.openapi.project.ProjectManager;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.manager.LogManager;

import java.util.List;

public class FusionApplicationListener implements AppLifecycleListener {
    @Override
    public void appWillBeClosed(boolean isRestart) {
        LogManager.warn(FusionApplicationListener.class, "appWillBeClosed");
        AppLifecycleListener.super.appWillBeClosed(isRestart);
        release();
    }

    @Override
    public void appClosing() {
        LogManager.warn(FusionApplicationListener.class, "appClosing");
        AppLifecycleListener.super.appClosing();
        release();
    }

    private void release() {
        try {
            // One try wraps the whole loop. An exception from one project's release therefore
            // skips the projects after it and is only logged.
            List.of(ProjectManager.getInstance().getOpenProjects()).forEach(project -> {
                NodeRunner nodeRunner = NodeRunner.getInstance(project);
                if (nodeRunner != null) {
                    nodeRunner.release();
                }
            });
        } catch (Exception e) {
            LogManager.error(getClass(), "Error releasing node processes: " + e.getMessage());
        }
    }
}
