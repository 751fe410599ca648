/*
 * Keeps one Node process runner per project for the life of the service. The constructor creates
 * and starts a NodeRunner and listens for tool window changes, so the webview is created once the
 * plugin tool window is shown. It also reports a start telemetry event. reset tears the runner
 * down and schedules a replacement on the UI thread. dispose releases the runner and stops any
 * pending replacement from starting.
 */
package com.tencent.code.intel.apibridge.nodeprocess;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;
import com.tencent.code.intel.apibridge.report.FusionTelemetryMeterEvent;
import com.tencent.code.intel.apibridge.report.FusionTelemetryMeterService;
import com.tencent.code.intel.apibridge.report.FusionTelemetrySpanService;
import com.tencent.code.intel.apibridge.report.model.Event;
import com.tencent.code.intel.apibridge.toolwindow.ToolWindowHelper;
import com.tencent.code.intel.manager.ThreadManager;

import org.jetbrains.annotations.NotNull;

public final class NodeProjectService implements Disposable, DumbAware {
    private final Project project;
    /**
     * Volatile because the UI-thread listener reads it while reset and dispose swap it. It is null
     * between reset and the deferred re-creation, and after dispose.
     */
    private volatile NodeRunner nodeRunner;
    /**
     * Set by dispose and checked by the deferred re-creation in reset, so no runner starts for a
     * disposed project.
     */
    private volatile boolean disposed;
    private final String projectId;

    public NodeProjectService(Project project) {
        this.project = project;
        this.projectId = project.getLocationHash();
        if (nodeRunner != null) {
            nodeRunner.release();
            nodeRunner = null;
        }
        nodeRunner = new NodeRunner(project);
        nodeRunner.runNode();

        // Fires on every tool window state change. The work moves to the UI thread, and
        // ensureWebviewCreated runs only while the plugin tool window is visible and a runner
        // exists.
        project.getMessageBus().connect().subscribe(ToolWindowManagerListener.TOPIC, new ToolWindowManagerListener() {
            @Override
            public void stateChanged(@NotNull ToolWindowManager toolWindowManager) {
                ThreadManager.getInstance().runUiThread(() -> {
                    ToolWindow toolWindow = ToolWindowHelper.getToolwindow(project);
                    if (toolWindow != null && toolWindow.isVisible() && NodeProjectService.this.nodeRunner != null) {
                        NodeProjectService.this.nodeRunner.ensureWebviewCreated();
                    }
                });
            }
        });
        reportNodeStart();
    }

    @Override
    public void dispose() {
        disposed = true;
        if (nodeRunner != null) {
            nodeRunner.release();
            nodeRunner = null;
        }
    }

    /**
     * Sends the load-start meter event at once, not batched, then logs the meter service's trace
     * id as a span so the two telemetry channels can be matched.
     */
    private void reportNodeStart() {
        Event event = new Event();

        FusionTelemetryMeterService meterService = FusionTelemetryMeterService.getInstance(project);
        meterService.report(FusionTelemetryMeterEvent.NODE_EVENT_LOAD_START, event);

        String reportMessage = "Node start report trace:" + meterService.getTraceId();
        FusionTelemetrySpanService.getInstance(project).reportLog(reportMessage);
    }

    public void reset() {
        if (nodeRunner != null) {
            // The webview is reset before release, while the runner is still reachable.
            nodeRunner.getWebviewBrowser().resetWebview();
            nodeRunner.release();
            nodeRunner = null;
        }

        // The new runner starts later on the UI thread. The guard skips it if the service was
        // disposed meanwhile or if an earlier scheduled re-creation already made a runner.
        ToolWindowManager.getInstance(project).invokeLater(() -> {
            if (disposed || nodeRunner != null) {
                return;
            }
            nodeRunner = new NodeRunner(project);
            nodeRunner.runNode();
        });
    }

    /**
     * Returns false when no runner exists, for example between reset and the deferred re-creation.
     */
    public boolean isNodeRunnerLive() {
        if (nodeRunner == null) {
            return false;
        }
        return nodeRunner.isNodeProcessAlive();
    }

    /**
     * May return null during a reset or after dispose, so callers must check.
     */
    public NodeRunner getNodeRunner() {
        return nodeRunner;
    }
}
