/*
 * Runs once per IDE process: it logs the IDE version name and API version, then subscribes
 * CopilotAppLifecycleListener to application lifecycle events on the application message bus. The
 * background startup activity here and the dumb-aware StartupLSAgent both call initProject. A
 * static flag lets only the first caller through, so the listener is subscribed once however many
 * projects open.
 */
package com.tencent.code.intel.activity;

import com.intellij.ide.AppLifecycleListener;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.tencent.code.intel.listener.CopilotAppLifecycleListener;
import com.tencent.code.intel.manager.LogManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

public class CopilotLoginActivity implements StartupActivity.Background {
    /**
     * Static, so it is shared by every project and by both startup activities.
     */
    private static final AtomicBoolean hasRun = new AtomicBoolean(false);

    @Override
    public void runActivity(@NotNull Project project) {
        LogManager.info(CopilotLoginActivity.class, "runActivity by Background");
        initProject(project, true);
    }

    public static void initProject(Project project, boolean isBackground) {
        if (!hasRun.compareAndSet(false, true)) {
            LogManager.info(CopilotLoginActivity.class, "插件已经运行，本次不生效");
            return;
        }
        String ideName = ApplicationInfo.getInstance().getVersionName();
        String ideVersion = ApplicationInfo.getInstance().getApiVersion();
        LogManager.info(CopilotLoginActivity.class, "IDE: " + ideName + "-" + ideVersion);
        // 注册ide生命周期事件订阅
        ApplicationManager.getApplication().getMessageBus().connect()
                .subscribe(AppLifecycleListener.TOPIC, new CopilotAppLifecycleListener());
    }
}
